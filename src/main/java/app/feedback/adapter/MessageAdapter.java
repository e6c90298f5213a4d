/*
 * Builds chat rows from a FeedbackThread, choosing one of two layouts per row by the message's
 * sender. Each row gets a time and either text or an image, and user rows also get a send state.
 * Only the image view is wired for clicks, so text messages report no taps.
 */
package app.feedback.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welnedor.feedbacklib.R;

import app.feedback.FeedbackThread;
import app.model.FeedbackMessage;

/**
 * The messages of one thread as chat rows: the user's on one side with their send state, the
 * support side's on the other. Text shows as text, an image as a picture; a tap on a picture is
 * reported to the listener.
 */
public class MessageAdapter extends ItemClickAdapter<MessageAdapter.Holder> {
    private static final int VIEW_USER = 1;
    private static final int VIEW_REPLY = 2;

    private final Context context;
    private final FeedbackThread messages;

    public MessageAdapter(Context context, FeedbackThread messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getItemViewType(int position) {
        // Any sender other than SENDER_USER is shown as a reply.
        return messages.getMessage(position).getSender() == FeedbackMessage.SENDER_USER ? VIEW_USER : VIEW_REPLY;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == VIEW_USER ? R.layout.layout_message_item_user : R.layout.layout_message_item_reply;
        Holder holder = new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
        // holder.image must exist in both layouts, because the click is bound to it for every row.
        // The listener receives the image view's id.
        bindClick(holder.image, holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        FeedbackMessage message = messages.getMessage(position);
        holder.time.setText(DateFormat.format("yyyy-MM-dd HH:mm", message.getTime()));
        // Both views get their visibility set in each branch, because a recycled holder may have
        // shown the other message type.
        if (message.getType() == FeedbackMessage.TYPE_IMAGE) {
            holder.content.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            Glide.with(context).load(message.getImagePath()).into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(message.getContent());
        }
        // findViewById returns null for a layout without tv_status, so this check keeps reply rows
        // from touching a missing view.
        if (holder.status != null) {
            // Status 1 shows the sending text and 2 shows the failure text; any other value hides
            // the label.
            if (message.getStatus() == 1) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText(R.string.feedback_sending);
            } else if (message.getStatus() == 2) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText(R.string.feedback_send_failed);
            } else {
                holder.status.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return messages.getCount();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView content;
        final ImageView image;
        /** Only in the user's rows. */
        final TextView status;

        Holder(View view) {
            super(view);
            time = view.findViewById(R.id.tv_time);
            content = view.findViewById(R.id.tv_content);
            image = view.findViewById(R.id.iv_image);
            status = view.findViewById(R.id.tv_status);
        }
    }
}
