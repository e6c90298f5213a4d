package app.model;

import java.io.File;
import java.util.ArrayList;

/**
 * A named list of media files: either a whole-library view or the files of one folder. The group
 * does not sort its list itself; the owner sorts it and records the order with setSortOrder, so
 * a later switch can tell whether the list needs sorting again.
 */
public class AudioGroup {

    private String name;
    private final String path;
    private final ArrayList<AudioFile> items;
    private int sortOrder;
    private boolean video;

    /** A group over an existing list, kept by reference (not copied). It has no folder path. */
    public AudioGroup(String name, ArrayList<AudioFile> items, int sortOrder) {
        this.name = name;
        this.path = null;
        this.items = items;
        this.sortOrder = sortOrder;
    }

    /** An empty group for one folder, named after the folder's last path segment. */
    public AudioGroup(String path, int sortOrder) {
        this.name = new File(path).getName();
        this.path = path;
        this.items = new ArrayList<>();
        this.sortOrder = sortOrder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The folder's absolute path, or null for a whole-library group. */
    public String getPath() {
        return path;
    }

    /** The live list, so changes by callers change the group. */
    public ArrayList<AudioFile> getItems() {
        return items;
    }

    /** The order the list was last sorted in (the owner's sort mode). */
    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
