/*
 * Fills the feedback thread list from a FeedbackHistoryPoller, which supplies both the row count
 * and the record at each position, so the list reflects the poller's data only after a notify
 * call. Category names come from a FeedbackCategories built once per adapter, and the new-activity
 * mark comes from the FeedbackTimeTracker singleton.
 */
package app.feedback.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnedor.feedbacklib.R;

import app.feedback.FeedbackCategories;
import app.feedback.FeedbackHistoryPoller;
import app.feedback.FeedbackTimeTracker;
import app.model.FeedbackRecord;

/**
 * The user's feedback threads from the poller: category, last reply, update time, and a mark on
 * threads with activity newer than last seen.
 */
public class ConversationAdapter extends ItemClickAdapter<ConversationAdapter.Holder> {
    private final Context context;
    private final FeedbackHistoryPoller poller;
    private final FeedbackCategories categories;

    public ConversationAdapter(Context context, FeedbackHistoryPoller poller) {
        this.context = context;
        this.poller = poller;
        this.categories = new FeedbackCategories(context);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_conversation_item, parent, false);
        Holder holder = new Holder(view);
        // The whole row is the click target, so the listener receives the row root's view id along
        // with the position.
        bindClick(view, holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        FeedbackRecord record = poller.getReply(position);
        holder.category.setText(categories.getCategoryName(record.getCategory()));
        holder.content.setText(record.getLastReply());
        holder.time.setText(DateFormat.format("yyyy-MM-dd HH:mm", record.getUpdateTime()));
        // Visibility is set both ways because holders are recycled; setting it only when the mark
        // is needed would leave marks from earlier rows.
        holder.newMark.setVisibility(FeedbackTimeTracker.getInstance().isUpdateNeeded(record) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return poller.getCount();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView category;
        final TextView content;
        final TextView time;
        final View newMark;

        Holder(View view) {
            super(view);
            category = view.findViewById(R.id.tv_category);
            content = view.findViewById(R.id.tv_content);
            time = view.findViewById(R.id.tv_time);
            newMark = view.findViewById(R.id.iv_new);
        }
    }
}
