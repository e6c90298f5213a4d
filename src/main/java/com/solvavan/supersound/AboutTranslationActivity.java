package com.solvavan.supersound;

import android.os.Bundle;
import android.widget.TextView;

import v89.solvavan.supersound.R;

/**
 * "Help us translate" screen opened from the settings page: how to help with a translation.
 */
public class AboutTranslationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        setTitle(R.string.setting_translate);
        ((TextView) findViewById(R.id.page_text)).setText(R.string.about_translation_text);
    }
}
