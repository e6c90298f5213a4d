package app.model;

/**
 * One message of a feedback thread: its text, or for an image message the image path or URL; the
 * time in ms; the sender (1 = the user, other values = the support side); the type (16 text,
 * 32 image) and the send status (1 sending, 2 failed, 3 delivered).
 */
public class FeedbackMessage {
    public static final int TYPE_TEXT = 16;
    public static final int TYPE_IMAGE = 32;
    public static final int SENDER_USER = 1;

    private final String content;
    private long time;
    private final int sender;
    private final int type;
    private int status;

    public FeedbackMessage(String content, long time, int sender, int type) {
        this.content = content;
        this.time = time;
        this.sender = sender;
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    /** The image's local path or URL; null for a text message. */
    public String getImagePath() {
        return type == TYPE_IMAGE ? content : null;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getSender() {
        return sender;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
