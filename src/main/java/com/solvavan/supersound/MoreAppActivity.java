package com.solvavan.supersound;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.media.MediaUtils;
import v89.solvavan.supersound.R;

/**
 * "More apps" screen opened from the settings page: the maker's other apps that the app links to,
 * each with a button that opens it when installed and its store page otherwise.
 */
public class MoreAppActivity extends BaseActivity {
    private static final String[] PACKAGES = {"com.solvavan.superrecorder", "com.solvavan.screenshot",
            "superstudio.solvavan.com.superstudio"};
    private static final int[] NAMES = {R.string.more_app_recorder, R.string.more_app_screen,
            R.string.more_app_studio};

    private ViewGroup list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_app);
        setTitle(R.string.setting_more_app);
        list = findViewById(R.id.more_app_list);
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < PACKAGES.length; i++) {
            View row = inflater.inflate(R.layout.item_more_app, list, false);
            ((TextView) row.findViewById(R.id.more_app_name)).setText(NAMES[i]);
            String pkg = PACKAGES[i];
            row.findViewById(R.id.more_app_action).setOnClickListener(
                    v -> MediaUtils.launchOrInstallApp(this, pkg, "more_app"));
            list.addView(row);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An app may have been installed in the store meanwhile.
        for (int i = 0; i < PACKAGES.length; i++) {
            Button action = list.getChildAt(i).findViewById(R.id.more_app_action);
            action.setText(MediaUtils.isPackageInstalled(PACKAGES[i]) ? R.string.more_app_open : R.string.more_app_install);
        }
    }
}
