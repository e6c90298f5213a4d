package app.model;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of the storage browser: a source (an app's folder or the storage root), the ".." entry
 * or a file or folder listed inside a folder. Only listed entries get a size, and only listed
 * files can be checked. A source may keep a separate folder per media type ("audio", "video");
 * getPath then gives the folder of the entry's current type.
 */
public class FileEntry {
    private final String name;
    private final String packageName;
    private final String path;
    private final Map<String, String> typePaths = new HashMap<>();
    private String type;
    private Drawable icon;
    private boolean directory;
    private String size;
    private boolean selected;

    public FileEntry(String name, String packageName, String path) {
        this.name = name;
        this.packageName = packageName;
        this.path = path;
    }

    /**
     * type is "audio" or "video", the kind of media the page lists.
     */
    public FileEntry(String name, String packageName, String path, String type) {
        this(name, packageName, path);
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public FileEntry addPathForType(String type, String path) {
        typePaths.put(type, path);
        return this;
    }

    public String getPath() {
        String typePath = typePaths.get(type);
        return typePath != null ? typePath : path;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The icon of the app a source entry belongs to; shown as the row's flag badge.
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getFlag() {
        return icon;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    /**
     * The size text: a formatted file size, or the child count of a folder.
     */
    public void setSize(String size) {
        this.size = size;
    }

    public String getSizeText() {
        return size;
    }

    public boolean hasSummary() {
        return size != null;
    }

    public boolean isCheckable() {
        return size != null && !directory;
    }

    /**
     * Folders and sources open on a tap, so they show an arrow.
     */
    public boolean hasArrow() {
        return directory || size == null;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isChecked() {
        return selected;
    }
}
