package app.model;

import android.os.Parcelable;

/**
 * Something the music screens can play or hand on: an online track (MusicItem) or a downloaded
 * one (DownloadTask). It is Parcelable so it can travel as an Intent extra.
 */
public interface Event extends Parcelable {

    String getTitle();

    /** The remote URL for a track not yet downloaded, or the local file once it is. */
    String getPath();

    int getDuration();
}
