// Stand-in for Google's User Messaging Platform SDK (com.google.android.ump:user-messaging-platform),
// which can't be had here: Maven Central doesn't serve it. Only what the project calls. The stand-in
// gives one only when asked for the privacy options form, which it doesn't have.
package com.google.android.ump;

public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public @interface ErrorCode {
        int INVALID_OPERATION = 3;
    }
}
