package app.crash;

import android.os.Build;

import c9.c0_2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import l8.a_2;
import l8.f_2;

/**
 * Forwards the exception to the platform's uncaught-exception pre-handler, and only on SDK 26 and
 * 27.
 */
public final class UncaughtHandler extends a_2 implements c0_2 {

    public UncaughtHandler() {
        super(c0_2.b0);
    }

    @Override
    public void handleException(f_2 context, Throwable exception)
            throws IllegalAccessException, InvocationTargetException {

        int sdk = Build.VERSION.SDK_INT;
        // Range is 26 inclusive to 28 exclusive; on any other version this method does nothing.
        boolean isInvokePreHandler = sdk >= 26 && sdk < 28;

        if (isInvokePreHandler) {
            Method preHandler = getPreHandler();
            Object handlerInstance;
            if (preHandler != null) {
                handlerInstance = preHandler.invoke(null);
            } else {
                handlerInstance = null;
            }

            Thread.UncaughtExceptionHandler handler = null;
            // A null result, or an object that is not a handler, is ignored.
            if (handlerInstance instanceof Thread.UncaughtExceptionHandler) {
                handler = (Thread.UncaughtExceptionHandler) handlerInstance;
            }

            if (handler != null) {
                handler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }

    /**
     * Looks the method up once through reflection, then memoizes the result in _preHandler,
     * including a null result.
     */
    private final Method getPreHandler() {
        Object value = _preHandler;
        if (value != this) {
            return (Method) value;
        }

        Method method;
        try {
            method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");

            // Only a public static method can be called with the null receiver used in
            // handleException.
            boolean isPublicAndStatic = Modifier.isPublic(method.getModifiers()) &&
                    Modifier.isStatic(method.getModifiers());

            if (!isPublicAndStatic) {
                method = null;
            }
        } catch (Throwable t) {
            method = null;
        }

        _preHandler = method;
        return method;
    }

    /**
     * "this" marks the not-yet-looked-up state, because null is a valid cached result.
     */
    private volatile Object _preHandler = this;
}
