/*
 * Receives notice when music labels change or fail to load.
 */
package app.music;

public interface LoadListener {

    void onFailed();
    void onChanged();
}
