package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One feedback thread as the server lists it: its id, the last reply (or the text it was created
 * with), the update time and the category id. Passed to MessageActivity in the intent.
 */
public class FeedbackRecord implements Parcelable {
    private final String feedId;
    private final String lastReply;
    private final long updateTime;
    private final int category;

    public FeedbackRecord(String feedId, String lastReply, long updateTime, int category) {
        this.feedId = feedId;
        this.lastReply = lastReply;
        this.updateTime = updateTime;
        this.category = category;
    }

    protected FeedbackRecord(Parcel in) {
        feedId = in.readString();
        lastReply = in.readString();
        updateTime = in.readLong();
        category = in.readInt();
    }

    public String getFeedId() {
        return feedId;
    }

    public String getLastReply() {
        return lastReply;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getCategory() {
        return category;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(feedId);
        dest.writeString(lastReply);
        dest.writeLong(updateTime);
        dest.writeInt(category);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FeedbackRecord> CREATOR = new Creator<FeedbackRecord>() {
        @Override
        public FeedbackRecord createFromParcel(Parcel in) {
            return new FeedbackRecord(in);
        }

        @Override
        public FeedbackRecord[] newArray(int size) {
            return new FeedbackRecord[size];
        }
    };
}
