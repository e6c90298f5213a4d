/*
 * Holds one online track as an immutable value behind the Event interface, so screens that also
 * handle downloaded tracks can read its title, path and duration the same way; getTitle and
 * getName, and getPath and getUrl, return the same fields. It is passed between screens as a
 * Parcel: writeToParcel and the Parcel constructor must keep the same field order, and CREATOR
 * rebuilds the item on the receiving side.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of the online music list, as the server describes it (down_url, file_size, id, name,
 * play_time, is_free). Its path is the download URL.
 */
public class MusicItem implements Event {

    private final String url;
    private final int size;
    private final int id;
    private final String name;
    private final int duration;
    /** The server's is_free flag: 1 free, 0 not. */
    private final int freeState;

    public MusicItem(String url, int size, int id, String name, int duration, int freeState) {
        this.url = url;
        this.size = size;
        this.id = id;
        this.name = name;
        this.duration = duration;
        this.freeState = freeState;
    }

    /**
     * Reads in writeToParcel's order (url, size, id, name, duration, freeState); reordering either
     * side shifts ints into the wrong fields without any error.
     */
    protected MusicItem(Parcel in) {
        this.url = in.readString();
        this.size = in.readInt();
        this.id = in.readInt();
        this.name = in.readString();
        this.duration = in.readInt();
        this.freeState = in.readInt();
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

    public String getUrl() {
        return url;
    }

    @Override
    public String getPath() {
        return url;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    /** File size in bytes. */
    public int getSize() {
        return size;
    }

    public int getFreeState() {
        return freeState;
    }

    /**
     * Only exactly 1 means free; 0 or any other value, such as 2, reads as not free.
     */
    public boolean isFree() {
        return freeState == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(size);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(duration);
        dest.writeInt(freeState);
    }

    public static final Parcelable.Creator<MusicItem> CREATOR = new Parcelable.Creator<MusicItem>() {
        @Override
        public MusicItem createFromParcel(Parcel in) {
            return new MusicItem(in);
        }

        @Override
        public MusicItem[] newArray(int size) {
            return new MusicItem[size];
        }
    };
}
