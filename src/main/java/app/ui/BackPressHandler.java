package app.ui;

/**
 * A fragment that may take the back press before its activity does.
 */
public interface BackPressHandler {

    /** Returns true when the press was handled here. */
    boolean handleBackPress();
}
