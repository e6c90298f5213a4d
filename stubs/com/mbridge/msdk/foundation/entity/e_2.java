// Stand-in for Mintegral's obfuscated com.mbridge.msdk.foundation.entity.e, a load error (as LoadError); called members only.
package com.mbridge.msdk.foundation.entity;

/** A load error with a code and a message. */
public class e_2 {

    private final int code;

    private String message;

    public e_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** Sets the message. */
    public void b(String message) {
        this.message = message;
    }

    /** Returns the message. */
    public String d() {
        return message;
    }
}
