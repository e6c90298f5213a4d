/*
 * Holds the message list of one feedback thread for display, combining messages polled from the
 * server with messages the user has just sent. Each poll result replaces the list with the
 * server's messages followed by any local ones still unconfirmed, so a sent message stays visible
 * until its upload finishes. The listener receives -1 when the whole list has changed, and the
 * index of the newest message after a local append. After each reload or upload result, the newest
 * message time is recorded in FeedbackTimeTracker. refresh starts polling and release stops it.
 */
package app.feedback;

import java.io.File;
import java.util.ArrayList;

import app.model.FeedbackMessage;

public class FeedbackThread implements ResultCallback<ArrayList<FeedbackMessage>> {
    private String feedId;
    private final ArrayList<FeedbackMessage> messages = new ArrayList<>();
    /**
     * Local messages whose upload has not finished; they are appended after every server reload.
     */
    private ArrayList<FeedbackMessage> pendingMessages = new ArrayList<>();
    private ResultCallback<Integer> listener;

    private FeedbackDetailRequest detailRequest;
    private FeedbackAppendRequest appender;

    private void addMessage(FeedbackMessage message) {
        // appendImage yields null for a missing file, and nothing is added in that case.
        if (message==null) {
            return;
        }

        messages.add(message);
        pendingMessages.add(message);
        notifyCount();
    }

    private void resetCount() {
        if (listener!=null) {
            listener.onResult(-1);
        }
    }

    private void notifyCount() {
        if (listener!=null) {
            // For example, appending to five messages makes six, and the listener gets 5, the
            // position of the new message.
            listener.onResult(getCount()-1);
        }
    }

    private void ensureAppender() {
        if (appender==null) {
            appender = new FeedbackAppendRequest(feedId);
            appender.setCallback(new ResultCallback<FeedbackMessage>() {
                @Override
                public void onResult(FeedbackMessage reply) {
                    // This runs for delivered and failed uploads alike, so a failed message drops
                    // out of the list at the next reload.
                    pendingMessages.remove(reply);
                    resetCount();

                    if (messages.size()>0) {
                        FeedbackTimeTracker.getInstance().recordTime(feedId, messages.get(messages.size()-1).getTime());
                    }
                }
            });
        }
    }

    public FeedbackThread(String feedId) {
        this.feedId = feedId;
        detailRequest = new FeedbackDetailRequest(feedId);
        detailRequest.setCallback(this);
    }

    public int getCount() {
        return messages.size();
    }

    public FeedbackMessage getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public void onResult(ArrayList<FeedbackMessage> arrayList) {
        if (arrayList!=null) {
            synchronized (messages) {
                messages.clear();
                messages.addAll(arrayList);
                messages.addAll(pendingMessages);
            }
            if (messages.size()>0) {
                FeedbackTimeTracker.getInstance().recordTime(feedId, messages.get(messages.size()-1).getTime());
            }
            resetCount();
        }
    }

    public void release() {
        listener = null;
        detailRequest.stopPolling();
    }

    public void refresh() {
        detailRequest.startPolling();
    }

    public void appendImage(File imageFile) {
        ensureAppender();
        addMessage(appender.appendImage(imageFile));
    }

    public void appendText(String text) {
        ensureAppender();
        addMessage(appender.appendText(text));
    }

    public void setListener(ResultCallback<Integer> listener) {
        this.listener = listener;
    }
}
