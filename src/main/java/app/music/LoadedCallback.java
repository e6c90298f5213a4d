/*
 * Single notification that TrackListLoader has appended tracks.
 */
package app.music;

public interface LoadedCallback {

    void onLoaded();
}
