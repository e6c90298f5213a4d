package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;

import app.media.ui.BasePage;
import app.media.ui.SelectVideoFragment;

import v89.solvavan.supersound.R;

/**
 * Video picker of a tool (edit video, video to audio): the video grid (SelectVideoFragment) and
 * the storage browser in video mode, as tabs like the audio picker.
 */
public class SelectVideoActivity extends SelectAudioV2Activity {

    public static void start(Activity activity, int type) {
        Intent intent = new Intent(activity, SelectVideoActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected void readIntentExtras() {
        type = getIntent().getIntExtra(EXTRA_TYPE, 15);
    }

    @Override
    protected BasePage createListPage() {
        return SelectVideoFragment.newInstance(type);
    }

    @Override
    protected boolean isAudio() {
        return false;
    }

    @Override
    protected int getTitleRes() {
        return R.string.picker_title_video;
    }
}
