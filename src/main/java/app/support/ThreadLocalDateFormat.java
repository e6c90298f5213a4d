/*
 * Gives each thread its own SimpleDateFormat, since SimpleDateFormat is not thread-safe; the
 * pattern uses dots between hours, minutes and seconds.
 */
package app.support;

import java.text.SimpleDateFormat;

public final class ThreadLocalDateFormat extends ThreadLocal {
    @Override
    public final Object initialValue() {
        return new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
    }
}
