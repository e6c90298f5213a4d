package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MaterialAdapter;
import app.draft.DraftManager;

import v89.solvavan.supersound.R;

/**
 * Multi-select mode over the drafts, opened with the long-pressed row already selected. A tap
 * selects or deselects a row; the selected drafts are deleted. Drafts are not files, so there is
 * nothing to share. The selection is DraftManager's, and leaving the screen clears it.
 */
public class MultiSelectDraftActivity extends BaseActivity {

    private DraftManager draftManager;
    private MaterialAdapter adapter;
    private boolean deleting;

    public static void start(Activity activity, int position) {
        Intent intent = new Intent(activity, MultiSelectDraftActivity.class);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select);
        draftManager = DraftManager.Companion.getInstance(getApplicationContext());
        RecyclerView list = findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MaterialAdapter(this, draftManager);
        adapter.enableSelectMode();
        adapter.setClickListener((parent, view, position) -> draftManager.toggleSelection(position));
        list.setAdapter(adapter);
        draftManager.getDrafts().observe(this, drafts -> adapter.notifyDataSetChanged());
        if (savedInstanceState == null) {
            draftManager.clearSelection();
            draftManager.toggleSelection(getIntent().getIntExtra("position", -1));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.multi_select, menu);
        menu.findItem(R.id.action_share).setVisible(false);
        menu.findItem(R.id.action_more).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delet) {
            new AlertDialog.Builder(this, R.style.AppTheme_Dialog)
                    .setMessage(R.string.dialog_delete_file_text)
                    .setPositiveButton(R.string.sure, (dialog, which) -> {
                        // The delete runs in the background and clears the selection itself.
                        deleting = true;
                        draftManager.deleteSelectedDrafts();
                        finish();
                    })
                    .setNegativeButton(R.string.cancel, null).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (isFinishing() && !deleting) {
            draftManager.clearSelection();
        }
        super.onDestroy();
    }
}
