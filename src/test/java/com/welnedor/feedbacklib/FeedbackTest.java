package com.welnedor.feedbacklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solvavan.supersound.MainActivity;
import com.welnedor.feedbacklib.activity.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.sdk.AdSdk;
import v89.solvavan.supersound.R;

/**
 * The Settings tab's "comments to us" row opens the feedback form, which lists the categories and
 * refuses a text shorter than the SDK's minimum without sending anything.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void commentsRowOpensTheFormWhichRefusesATooShortText() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.switchTab(3, -1);
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.settings_comments_to_us).performClick();
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull("the row started a screen", started);
        assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());

        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();
        String[] names = form.getResources().getStringArray(R.array.feedback_category);
        RadioGroup categories = form.findViewById(R.id.rg_category);
        assertEquals(names.length, categories.getChildCount());
        assertEquals(names[0], ((RadioButton) categories.getChildAt(0)).getText().toString());
        assertEquals("the first category (id 1) is chosen", 1, categories.getCheckedRadioButtonId());
        EditText content = form.findViewById(R.id.et_content);
        assertEquals(View.VISIBLE, content.getVisibility());

        int min = AdSdk.getInstance().getMinContentLength();
        assertTrue(min > 1);
        content.setText("x");
        form.findViewById(R.id.btn_submit).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(String.format(form.getString(R.string.feedback_content_limit), min),
                ShadowToast.getTextOfLatestToast());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue("nothing was sent: no progress dialog", progress == null || !progress.isShowing());
        assertFalse(form.isFinishing());
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
