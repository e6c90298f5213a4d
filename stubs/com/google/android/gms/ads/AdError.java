// Stand-in for Google Mobile Ads (com.google.android.gms.ads): AdError, with the members the app's AdMob adapters call.
// Loads at once, shows a plain view or a plain full-screen activity marked "Ad".
package com.google.android.gms.ads;

/** An error with a code and a message. */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
