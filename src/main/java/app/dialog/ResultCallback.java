/*
 * Callback for a dialog that either delivers a result or reports cancellation.
 */
package app.dialog;

public interface ResultCallback<T> {
    void onResult(T t);
    void onCancel();
}
