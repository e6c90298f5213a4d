package com.solvavan.supersound;

import android.os.Bundle;
import android.widget.TextView;

import v89.solvavan.supersound.R;

/**
 * "About us" screen opened from the settings page: app name, version and contact address.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setTitle(R.string.setting_about_us);
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version_code,
                App.instance.getVersionName(), App.instance.getVersionCode()));
    }
}
