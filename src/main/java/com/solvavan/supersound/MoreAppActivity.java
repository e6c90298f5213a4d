package com.solvavan.supersound;

import android.os.Bundle;
import android.widget.TextView;

import v89.solvavan.supersound.R;

/**
 * "More apps" screen opened from the settings page.
 */
public class MoreAppActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        setTitle(R.string.setting_more_app);
        ((TextView) findViewById(R.id.page_text)).setText(R.string.more_app_text);
    }
}
