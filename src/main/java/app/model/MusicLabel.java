/*
 * Holds one label as an immutable value that can be passed between screens as a Parcel, with
 * CREATOR rebuilding it from one.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One label (theme) of the online music library, as the server describes it (cover_img, name,
 * id). The id -1 stands for "all" tracks.
 */
public class MusicLabel implements Parcelable {

    private final String iconUrl;
    private final String name;
    private final int id;

    public MusicLabel(String iconUrl, String name, int id) {
        this.iconUrl = iconUrl;
        this.name = name;
        this.id = id;
    }

    /**
     * Reads iconUrl, name, then id, the order writeToParcel writes them; the two must change
     * together, or the two strings swap places.
     */
    protected MusicLabel(Parcel in) {
        this.iconUrl = in.readString();
        this.name = in.readString();
        this.id = in.readInt();
    }

    /**
     * A null URL survives the Parcel round trip, since writeString and readString carry null.
     */
    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(iconUrl);
        dest.writeString(name);
        dest.writeInt(id);
    }

    public static final Parcelable.Creator<MusicLabel> CREATOR = new Parcelable.Creator<MusicLabel>() {
        @Override
        public MusicLabel createFromParcel(Parcel in) {
            return new MusicLabel(in);
        }

        @Override
        public MusicLabel[] newArray(int size) {
            return new MusicLabel[size];
        }
    };
}
