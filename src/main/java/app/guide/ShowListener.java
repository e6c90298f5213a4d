/*
 * Callback that Guide runs when its highlight overlay reports that it has ended.
 */
package app.guide;

public interface ShowListener {
    void onShow();
}
