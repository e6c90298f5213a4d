// Stands in for Mintegral's RequestError; only its code and message.
package com.mbridge.msdk.foundation.same.net.error;

/**
 * A failed request's code and message.
 */
public class RequestError extends Exception {

    public final int errorCode;

    public RequestError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
