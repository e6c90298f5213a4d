package app.model;

import app.media.DurationLoader;

/**
 * One audio or video file in the media lists (AudioLibrary, VideoManager, MediaManager). The
 * managers fill it from the file and MediaStore; equality stays by identity, since callers that
 * need a match by path compare getPath themselves.
 */
public class AudioFile implements DurationLoader.DurationSource {

    private String path;
    private String name;
    private long size;
    private long duration;
    private long dateModified;
    private long id;
    private int selectedIndex = -1;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The file name, extension included. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Size in bytes. */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** Duration in milliseconds; 0 while unknown. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** The file's lastModified time in milliseconds. */
    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    /** The MediaStore row id; 0 when none is known. */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** Position in the owning manager's selection list; -1 means not selected. */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
