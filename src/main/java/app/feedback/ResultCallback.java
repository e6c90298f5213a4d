/*
 * Single-method callback that delivers one asynchronous result of type T.
 */
package app.feedback;

public interface ResultCallback<T> {
    public void onResult(T result);
}
