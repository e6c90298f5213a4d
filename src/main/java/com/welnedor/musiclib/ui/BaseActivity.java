/*
 * Base activity that registers itself with AppCore on create and unregisters on finish and again
 * on destroy, so unregisterActivity can run twice for one activity. On create it also paints the
 * status and navigation bars with the color value AppCore returns, unless that value asks to keep
 * the defaults.
 */
package com.welnedor.musiclib.ui;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.core2.AppCore;

public class BaseActivity extends AppCompatActivity {

    @Override
    public void finish() {
        super.finish();
        AppCore.getInstance().unregisterActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int statusColorId = AppCore.getInstance().getOrientation();
        // -2 keeps the default bar colors
        if (statusColorId != -2) {
            Window window = getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(statusColorId);
                window.setNavigationBarColor(statusColorId);
            }
        }
        AppCore.getInstance().registerActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppCore.getInstance().unregisterActivity(this);
    }
}
