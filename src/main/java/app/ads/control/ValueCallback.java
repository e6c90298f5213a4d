/*
 * Generic callback that hands back a single result of type T.
 */
package app.ads.control;

public interface ValueCallback<T> {

	void onResult(T result);
}
