// Stands in for Mintegral's RequestErrorUtil; only getMessage, which RewardRequest calls.
package com.mbridge.msdk.foundation.same.net.util;

import com.mbridge.msdk.foundation.same.net.error.RequestError;

/**
 * Text for a request error.
 */
public final class RequestErrorUtil {

    private RequestErrorUtil() {
    }

    /** The error's message, or its code when it has none. */
    public static String getMessage(RequestError error) {
        String message = error.getMessage();
        return message != null ? message : "errorCode = " + error.errorCode;
    }
}
