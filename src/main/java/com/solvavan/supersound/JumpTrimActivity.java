package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.clip.InsertClip;
import app.clip.TrimClip;
import app.media.MediaUtils;

import com.solvavan.supersound.view.jumpcut.JumpCutView;

import v89.solvavan.supersound.R;

/**
 * Jump-cuts one clip of the join list: the cuts marked on its timeline are left out. Done returns
 * the parts between the cuts, as pieces of the clip's source, with the clip's position in the list.
 */
public class JumpTrimActivity extends BaseActivity {
    static final int REQUEST_CODE = 1;

    private TrimClip clip;
    private int position;
    private JumpCutView cutView;

    public static void start(Activity activity, TrimClip clip, int position) {
        Intent intent = new Intent(activity, JumpTrimActivity.class);
        intent.putExtra("clip", clip);
        intent.putExtra("position", position);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * The parts of the clip outside the cuts (start and end in milliseconds from the clip's start,
     * in order), placed in the source after the clip's trimmed start.
     */
    static ArrayList<InsertClip> keptParts(TrimClip clip, List<long[]> cuts) {
        ArrayList<InsertClip> parts = new ArrayList<>();
        long start = 0;
        for (long[] cut : cuts) {
            addPart(parts, clip, start, cut[0]);
            start = cut[1];
        }
        addPart(parts, clip, start, span(clip));
        return parts;
    }

    /** The milliseconds of source between the clip's trims, which the cut view shows. */
    private static long span(TrimClip clip) {
        return clip.getDuration() - clip.getTrimStart() - clip.getTrimEnd();
    }

    private static void addPart(List<InsertClip> parts, TrimClip clip, long start, long end) {
        if (end > start) {
            InsertClip part = new InsertClip(clip.getSource());
            part.setOffset(clip.getTrimStart() + start);
            part.setDuration(end - start);
            parts.add(part);
        }
    }

    @Override
    protected void readIntentExtras() {
        clip = (TrimClip) getIntent().getSerializableExtra("clip");
        position = getIntent().getIntExtra("position", -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (clip == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_jump_trim);
        ((TextView) findViewById(R.id.tv_title)).setText(clip.getTitle());
        cutView = findViewById(R.id.jump_cut_view);
        cutView.setDuration(span(clip));
        findViewById(R.id.btn_add_cut).setOnClickListener(v -> cutView.addCut());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.jump_trim, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            ArrayList<InsertClip> parts = keptParts(clip, cutView.getCuts());
            // An empty list would mean the whole clip to the join list, so cutting it all is refused.
            if (parts.isEmpty()) {
                MediaUtils.showToastRes(R.string.jump_trim_nothing_kept);
                return true;
            }
            Intent data = new Intent();
            data.putExtra("position", position);
            data.putExtra("parts", parts);
            setResult(RESULT_OK, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
