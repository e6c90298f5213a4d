// Stand-in for the Tapjoy SDK's com.tapjoy.TapjoyErrorMessage (not served by any registry); called members only.
package com.tapjoy;

/** An error message with its kind. */
public class TapjoyErrorMessage {

    /** The kind of an error. */
    public enum ErrorType {
        INTEGRATION_ERROR,
        SDK_ERROR
    }

    private final ErrorType type;

    private final String message;

    public TapjoyErrorMessage(ErrorType type, String message) {
        this.type = type;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Type=" + type + ";Message=" + message;
    }
}
