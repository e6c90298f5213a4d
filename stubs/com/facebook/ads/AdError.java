// Stand-in for Facebook Audience Network (com.facebook.ads): AdError, with the members the app's Facebook adapters call.
// Loads at once, shows a plain view or a plain full-screen activity marked "Ad".
package com.facebook.ads;

/** An ad error. */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
