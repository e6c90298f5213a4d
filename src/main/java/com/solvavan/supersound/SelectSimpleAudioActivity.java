package com.solvavan.supersound;

import android.app.Activity;
import android.content.Intent;

/**
 * Plain audio picker (channel conversion on the Tools tab): the local audio list alone, without
 * the storage tab. A tap hands the file to AudioOperationController with the picker's type.
 */
public class SelectSimpleAudioActivity extends SelectAudioV2Activity {

    /**
     * @param multiSelect whether several files may be picked; the list takes its mode from the
     *                    controller's rules for the type, so it is only kept as the extra
     *                    "multi_select" (the Tools tab passes false with type 1, a single pick).
     */
    public static void start(Activity activity, int type, boolean multiSelect) {
        Intent intent = new Intent(activity, SelectSimpleAudioActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra("multi_select", multiSelect);
        activity.startActivity(intent);
    }

    @Override
    protected boolean hasStoragePage() {
        return false;
    }
}
