/*
 * Holds one download's fields and carries them through a Parcel, and also serves as an Event, with
 * name as its title plus duration and path. Only status and path can change after construction, as
 * the download moves through its status codes and its path changes from URL to local file.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One music download, stored as a row of table dtt. status is 1 waiting, 2 running, 4 finished.
 * path is the download URL until the file is finished, then the local file.
 */
public class DownloadTask implements Event {

    private final int id;
    private final String name;
    /**
     * currentSize is final, so an instance's progress cannot change after it is built.
     */
    private final int currentSize;
    private final int totalSize;
    private final int duration;
    private int status;
    private final int freeState;
    private String path;

    public DownloadTask(int id, String name, int currentSize, int totalSize, int duration, int status,
                        int freeState, String path) {
        this.id = id;
        this.name = name;
        this.currentSize = currentSize;
        this.totalSize = totalSize;
        this.duration = duration;
        this.status = status;
        this.freeState = freeState;
        this.path = path;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so both must change
     * together.
     */
    protected DownloadTask(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.currentSize = in.readInt();
        this.totalSize = in.readInt();
        this.duration = in.readInt();
        this.status = in.readInt();
        this.freeState = in.readInt();
        this.path = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getTitle() {
        return name;
    }

    public int getCurrentSize() {
        return currentSize;
    }

    /** File size in bytes. */
    public int getTotalSize() {
        return totalSize;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    public int getStatus() {
        return status;
    }

    /**
     * No check is done here, so any int can be stored, not only 1, 2 or 4.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getFreeState() {
        return freeState;
    }

    @Override
    public String getPath() {
        return path;
    }

    /**
     * Replaces the download URL with the local file path once the download is finished.
     */
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, name, currentSize, totalSize, duration, status, freeState, path.
        // A new field must go at the same position in the Parcel constructor, or every later field
        // is read shifted.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(currentSize);
        dest.writeInt(totalSize);
        dest.writeInt(duration);
        dest.writeInt(status);
        dest.writeInt(freeState);
        dest.writeString(path);
    }

    public static final Parcelable.Creator<DownloadTask> CREATOR = new Parcelable.Creator<DownloadTask>() {
        @Override
        public DownloadTask createFromParcel(Parcel in) {
            return new DownloadTask(in);
        }

        @Override
        public DownloadTask[] newArray(int size) {
            // Returns an array of nulls of the requested length, which the Parcel code fills.
            return new DownloadTask[size];
        }
    };
}
