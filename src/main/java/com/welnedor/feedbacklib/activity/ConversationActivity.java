/*
 * Shows a list of feedback conversations. A FeedbackHistoryPoller supplies the data to the adapter
 * and calls onResult whenever its count changes, and onResult refreshes the whole list. Tapping a
 * row looks up that reply in the poller and opens MessageActivity for it. Polling starts during
 * setup and again in onStart, and onDestroy removes the listener and stops polling.
 */
package com.welnedor.feedbacklib.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feedback.FeedbackHistoryPoller;
import app.feedback.ResultCallback;
import app.feedback.adapter.ConversationAdapter;
import app.model.FeedbackRecord;
import listener.IntPairListener;

import com.welnedor.feedbacklib.R;

public class ConversationActivity extends BaseActivity implements ResultCallback<Integer> {

    private RecyclerView recyclerView;
    private ConversationAdapter adapter;
    /**
     * Created in initList during onCreate, so onStart and onDestroy can use it without a null
     * check.
     */
    private FeedbackHistoryPoller presenter;

    /**
     * Must run after initViews, because it configures the RecyclerView found there.
     */
    private void initList() {
        presenter = new FeedbackHistoryPoller();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter receives the poller itself and reads its rows from it.
        adapter = new ConversationAdapter(this, presenter);
        recyclerView.setAdapter(adapter);
        presenter.addCountListener(this);
        presenter.startPolling();
        adapter.setOnItemClickListener(new IntPairListener() {
            @Override
            public void onItemClick(int position, int viewId) {
                // The clicked adapter position is also the index into the poller's replies.
                FeedbackRecord reply = presenter.getReply(position);
                MessageActivity.start(ConversationActivity.this, reply);
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    public void onResult(Integer result) {
        // Guards against callbacks that arrive before initList has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_list);
        initToolbar();
        initViews();
        initList();
    }

    @Override
    protected void onDestroy() {
        // Removes the listener before stopping polling, so that no callback reaches an activity
        // that is being destroyed.
        presenter.removeCountListener(this);
        presenter.stopPolling();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.startPolling();
    }
}
