/*
 * Base activity whose onCreate passes both the activity and the application context to
 * FileUtil.setLocale.
 */
package com.welnedor.feedbacklib.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.file.FileUtil;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, once per activity creation.
        FileUtil.setLocale(this);
        FileUtil.setLocale(getApplicationContext());
    }
}
