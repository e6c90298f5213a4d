package com.solvavan.supersound;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.Arrays;

import v89.solvavan.supersound.R;

/**
 * "Help us translate" screen opened from the settings page: the languages volunteers translated
 * the app into (the language choices after "System default") and how to help.
 */
public class AboutTranslationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_translation);
        setTitle(R.string.setting_translate);
        String[] languages = getResources().getStringArray(R.array.language);
        ((TextView) findViewById(R.id.translation_languages))
                .setText(TextUtils.join("\n", Arrays.copyOfRange(languages, 1, languages.length)));
    }
}
