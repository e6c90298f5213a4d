/*
 * Coroutine exception handler that, on Android API levels 26 and 27 only, forwards each uncaught
 * coroutine exception to the platform's uncaught-exception pre-handler, which it finds through
 * reflection on Thread. The reflected method is looked up once and cached in a volatile field, so
 * later exceptions skip the lookup. On every other API level, or when no pre-handler is found,
 * this handler does nothing with the exception.
 */
package app.crash;

import android.os.Build;

import kotlinx.coroutines.CoroutineExceptionHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

public final class UncaughtHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    public UncaughtHandler() {
        super(CoroutineExceptionHandler.Key);
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {

        int sdk = Build.VERSION.SDK_INT;
        // The range is 26 inclusive to 28 exclusive: SDK 27 forwards the exception, while SDK 28
        // does nothing.
        boolean isInvokePreHandler = sdk >= 26 && sdk < 28;

        if (isInvokePreHandler) {
            Method preHandler = getPreHandler();
            Object handlerInstance;
            if (preHandler != null) {
                try {
                    // The method is static, so the receiver is null.
                    handlerInstance = preHandler.invoke(null);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    // CoroutineExceptionHandler declares no checked exceptions.
                    throw new RuntimeException(e);
                }
            } else {
                handlerInstance = null;
            }

            Thread.UncaughtExceptionHandler handler = null;
            if (handlerInstance instanceof Thread.UncaughtExceptionHandler) {
                handler = (Thread.UncaughtExceptionHandler) handlerInstance;
            }

            if (handler != null) {
                handler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }

    private final Method getPreHandler() {
        // The field starts as this object, a marker meaning not yet looked up. Afterwards it holds
        // the Method or null, and either is returned directly, so a failed lookup is not retried.
        Object value = _preHandler;
        if (value != this) {
            return (Method) value;
        }

        Method method;
        try {
            method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");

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

    private volatile Object _preHandler = this;
}
