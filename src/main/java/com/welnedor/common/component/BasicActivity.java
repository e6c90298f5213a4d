/*
 * Sends back presses to fragments before the activity handles them.
 */
package com.welnedor.common.component;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.List;

import app.ui.BackPressHandler;

public class BasicActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Fragments are asked in the fragment manager's list order, and the first handler that
        // returns true consumes the press.
        for (Fragment fragment : fragments) {
            if (fragment instanceof BackPressHandler) {
                BackPressHandler backListener = (BackPressHandler) fragment;
                if (backListener.handleBackPress()) {
                    return;
                }
            }
        }

        // Reached only when no fragment handled the press, so the default behavior applies.
        super.onBackPressed();
    }
}
