package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One category of the online music list, as the server describes it (key, name, sort). The key is
 * what a track list request sends as its sort order; the name is the tab title.
 */
public class MusicCategory implements Parcelable {

    private final String key;
    private final String title;
    private final int sort;

    public MusicCategory(String key, String title, int sort) {
        this.key = key;
        this.title = title;
        this.sort = sort;
    }

    protected MusicCategory(Parcel in) {
        this.key = in.readString();
        this.title = in.readString();
        this.sort = in.readInt();
    }

    public String getSortKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(title);
        dest.writeInt(sort);
    }

    public static final Parcelable.Creator<MusicCategory> CREATOR = new Parcelable.Creator<MusicCategory>() {
        @Override
        public MusicCategory createFromParcel(Parcel in) {
            return new MusicCategory(in);
        }

        @Override
        public MusicCategory[] newArray(int size) {
            return new MusicCategory[size];
        }
    };
}
