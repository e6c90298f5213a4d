/*
 * Shows a star-rating screen whose icon, text and feedback button follow the chosen star count,
 * then sends the user either to a feedback record or to an app-store rating page. onCreate
 * inflates the layout and wires the views in initViews. Each rating change arrives in
 * onRatingChanged, which stores the star count in the feedback button's tag so the click handler
 * can read it later. Both exits finish the activity and report the star count through the
 * RateManager singleton, which holds the callback and settings from the show call that launched
 * this screen.
 */
package com.mibezo.ratelib;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mibezo.ratelib.utils.rom.Rom;
import com.mibezo.ratelib.view.XRatingBar;

import prefs.PrefsUtils;

public class RateDialogActivity extends AppCompatActivity implements XRatingBar.OnRatingBarChangeListener {
    private ImageView iconView;
    private TextView rateTextView;
    private Button feedbackButton;

    /**
     * Records the feedback in RateManager, which may run its completion Runnable, before
     * finishing; the rating is reported last, after finish() has been requested.
     */
    private void handleFeedbackClick(int rate) {
        RateManager.getInstance().recordFeedback(this);
        finish();
        RateManager.getInstance().notifyRatingChanged(rate);
    }

    /**
     * Reached only for a five-star change with fromTouch false. Only the first call while
     * rate_clicked is unset stamps rate_time_last, which makes RateManager.shouldShowRate hold the
     * dialog back for 48 hours.
     */
    private void openStoreRating(int rate) {
        if (!PrefsUtils.get(getApplicationContext(), "rate_clicked", false)) {
            PrefsUtils.put(getApplicationContext(), "rate_clicked", true);
            PrefsUtils.put(getApplicationContext(), "rate_time_last", System.currentTimeMillis());
        }

        // rate_timestamp is refreshed on every call; RateManager.clearExpiredRate compares it
        // against a 10-second threshold, and showRateDialog resets it to 0.
        PrefsUtils.put(getApplicationContext(), "rate_timestamp", System.currentTimeMillis());
        finish();

        String pkgName = getPackageName();

        // Tries the device-specific store through Rom first, passing the vending package only if
        // the last show call set useVending; when jumpToMarket returns false, a plain VIEW intent
        // for the store details web page is built instead.
        if (!Rom.getInstance().jumpToMarket(getApplicationContext(), pkgName, RateManager.getInstance().getMarketPackage(), null)) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(
                    Uri.parse("http://play.google.com/store/apps/details?" +
                            "id=" + pkgName));
            try {

                startActivity(i);

            } catch (Exception e) {
                // If the direct start throws, a chooser is offered only when some activity
                // resolves the intent; otherwise nothing opens, but the rating is still reported
                // below.
                if (i.resolveActivity(getPackageManager()) != null) {
                    startActivity(Intent.createChooser(i, "Chooser"));
                }
            }
        }
        RateManager.getInstance().notifyRatingChanged(rate);
    }

    protected void initViews() {
        iconView = findViewById(R.id.ic_rate_state);
        rateTextView = findViewById(R.id.rate_text);
        feedbackButton = findViewById(R.id.btn_feedback);

        XRatingBar ratingBar = findViewById(R.id.rating_bar);

        ratingBar.setOnRatingBarChangeListener(this);

        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The star count is the tag written by onRatingChanged, so the button reports the
                // last rating applied with fromTouch false.
                int rate = (Integer) v.getTag();
                handleFeedbackClick(rate);
            }
        });
    }

    @Override
    public void onRatingChanged(int ratingCount, boolean fromTouch) {
        int btnVisibility = View.VISIBLE;

        // Zero stars hides the button, 1–3 and 4 stars show it, and 5 stars opens the store unless
        // fromTouch is set.
        if (ratingCount == 0) {
            iconView.setImageResource(R.drawable.rate_icon_noset);
            rateTextView.setText(R.string.dialog_rate_text);
            btnVisibility = View.GONE;
        } else if (ratingCount < 4) {
            iconView.setImageResource(R.drawable.rate_icon_1_3);
            rateTextView.setText(R.string.rate_text_1_3);
        } else if (ratingCount == 4) {
            iconView.setImageResource(R.drawable.rate_icon_4);
            rateTextView.setText(R.string.rate_text_4);
        } else {
            iconView.setImageResource(R.drawable.rate_icon_5);
            rateTextView.setText(R.string.rate_text_5);

            // Example: a change to 5 stars with fromTouch false opens the store and returns early,
            // so the tag and visibility updates below are skipped.
            if (!fromTouch) {
                openStoreRating(ratingCount);
                return;
            } else {
                btnVisibility = View.GONE;
            }
        }

        // When fromTouch is true, the button's tag and visibility are left as they were.
        if (!fromTouch) {
            feedbackButton.setTag(ratingCount);
            feedbackButton.setVisibility(btnVisibility);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);

        // initViews must run after setContentView, because it looks the views up in the inflated
        // layout.
        initViews();
    }
}
