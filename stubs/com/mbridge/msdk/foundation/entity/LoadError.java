// Stand-in for Mintegral's load error (not served by any registry); called members only.
package com.mbridge.msdk.foundation.entity;

/** A load error with a code and a message. */
public class LoadError {

    private final int code;

    private String message;

    public LoadError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
