/*
 * Callback that GuideController runs after a tap has advanced its guide.
 */
package app.guide;

public interface ClickListener {
    void onClick();
}
