/*
 * Callback reporting whether an action succeeded, or why it failed.
 */
package app.ads.control;

public interface ActionCallback {

	void onSuccess();

	void onFailure(String error);
}
