/*
 * Settings screen whose items all route taps through one click handler. setupViews adds up the
 * size of two cache folders. It hides or enables items depending on the store build, rating,
 * notification and battery-optimization state, badges items the user has not opened yet, and
 * prepares the language chooser. Unless ads are skipped, it loads a banner placement. onClick
 * dispatches by view id to upgrade, help, sharing, rating, contact, language, system-setting and
 * info screens. onActivityResult and onResume re-check state on return, hiding items that no
 * longer apply, and onDestroy releases the banner placement.
 */
package app.media.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mibezo.ratelib.RateManager;
import com.welnedor.billing.ProfessionalActivity;
import com.welnedor.mediation.sdk.distribution.AdAdapter;
import com.welnedor.mediation.sdk.distribution.AdLog;
import com.welnedor.mediation.sdk.distribution.DefaultPlacementListener;
import com.solvavan.supersound.AboutTranslationActivity;
import com.solvavan.supersound.AboutUsActivity;
import com.solvavan.supersound.App;
import com.solvavan.supersound.MainActivity;
import com.solvavan.supersound.MoreAppActivity;
import com.solvavan.supersound.WebActivity;
import com.solvavan.supersound.view.SettingsItemView;

import app.audio2.AnalyticsInit;
import app.audio2.AppUpdater;
import app.audio2.AudioLibrary;
import app.audio2.EventReporter;
import app.ads2.AdStateTracker;
import app.dialog.ConvertTask;
import app.download.UtmParams;
import app.media.FileUtils;
import app.media.MediaUtils;
import app.media.NotificationHelper;
import app.media.PowerHelper;
import app.media.PreferenceStore;
import app.media.WaveCache;


import app.widget.BadgeHelper;

import java.io.File;

import app.popup.ChoiceResult;
import app.popup.FormatChooserDialog;
import app.popup.FormatOptions;

import v89.solvavan.supersound.R;

public class SettingsFragment extends BaseLayoutFragment implements View.OnClickListener, RateManager.RateCallback {
    private SettingsItemView clearCacheItem, languageItem, notificationItem, batteryLimitItem, shareAppItem, faqItem;
    /**
     * Holds the language labels and the current index; getValue gives the label shown on the
     * language item.
     */
    private FormatOptions languageDialog;

    /**
     * Created on first use by showTip; hideTip does nothing while it is still null.
     */
    private BadgeHelper tipHelper;
    private FrameLayout bannerGroup;

    private void showTip(View view) {
        if (tipHelper == null) {
            tipHelper = new BadgeHelper();
        }
        tipHelper.show(view);
    }


    private boolean isActivityAlive(Activity activity) {
        // Launches are allowed only from an activity that is neither finishing nor destroyed.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    @Override
    public void setupViews(View view) {
        view.findViewById(R.id.settings_professional).setOnClickListener(this);
        view.findViewById(R.id.settings_remove_ad).setOnClickListener(this);
        view.findViewById(R.id.settings_about_us).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.video_location)).setText(FileUtils.getSharedDirNames());
        clearCacheItem = view.findViewById(R.id.settings_clear_cache);
        languageItem = view.findViewById(R.id.settings_language);
        notificationItem = view.findViewById(R.id.setting_notification);
        batteryLimitItem = view.findViewById(R.id.setting_battery_limit);
        shareAppItem = view.findViewById(R.id.settings_share_app);
        faqItem = view.findViewById(R.id.settings_faq);
        // The two folder totals are added together, e.g. 1,024 bytes of temp files plus 2,048
        // bytes of wave files gives 3,072 bytes, which formatFileSize turns into the label.
        long cacheSize = 0;
        File cache = FileUtils.getTempDir();
        if (cache.exists()) {
            cacheSize += folderSize(cache);
        }
        File waveCache = FileUtils.getWaveDir();
        if (waveCache.exists()) {
            cacheSize += folderSize(waveCache);
        }

        clearCacheItem.setValueText(FileUtils.formatFileSize(cacheSize));
        // With nothing cached the item still shows the size but ignores taps.
        if (cacheSize > 0) {
            clearCacheItem.setOnClickListener(this);
        }
        faqItem.setOnClickListener(this);
        shareAppItem.setOnClickListener(this);
        languageItem.setOnClickListener(this);
        view.findViewById(R.id.settings_comments_to_us).setOnClickListener(this);
        view.findViewById(R.id.settings_more_app).setOnClickListener(this);

        // Once the in-app rating has been shown, the rate item is hidden instead of being wired.
        if (RateManager.getInstance().hasInAppShown(getContext())) {
            view.findViewById(R.id.rate_us).setVisibility(View.GONE);
        } else
            view.findViewById(R.id.rate_us).setOnClickListener(this);

        // Store builds show the email item and enable translation. Other builds hide translation
        // and leave the email item as the layout has it.
        if (App.instance.isGooglePlay()) {
            SettingsItemView emailView = view.findViewById(R.id.settings_email);
            emailView.setTitle(getString(R.string.app_email).concat(getString(R.string.email)));
            emailView.setVisibility(View.VISIBLE);
            emailView.setOnClickListener(this);
            view.findViewById(R.id.settings_translate).setOnClickListener(this);
        } else {
            view.findViewById(R.id.settings_translate).setVisibility(View.GONE);
        }

        if (!App.instance.shouldShowSplash()) {
            view.findViewById(R.id.settings_ring).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.settings_ring).setOnClickListener(this);
        }
        // Badges mark the FAQ and share items until onClick records that they were used.
        if (!PreferenceStore.getInstance().hasShowHelpFaq()) {
            showTip(faqItem);
        }
        if (!PreferenceStore.getInstance().hasShareApp()) {
            showTip(shareAppItem);
        }
        // The chooser starts at the index of the current app locale.
        languageDialog = new FormatOptions("LanguageDialog", MediaUtils.getString(R.string.language),
                getResources().getStringArray(R.array.language), MediaUtils.getLocaleIndex());
        languageItem.setValueText((String) languageDialog.getValue());

        // The notification item appears only while notifications are off, with a badge while its
        // "nt" flag is unread; the battery item below follows the same pattern with "bl".
        if (NotificationHelper.areNotificationsEnabled(getContext())) {
            notificationItem.setVisibility(View.GONE);
        } else {
            if (PreferenceStore.getInstance().isUnread("nt")) {
                showTip(notificationItem);
            }
            notificationItem.setOnClickListener(this);
        }
        if (PowerHelper.isIgnoringBatteryOptimizations(getContext())) {
            batteryLimitItem.setVisibility(View.GONE);
        } else {
            if (PreferenceStore.getInstance().isUnread("bl")) {
                showTip(batteryLimitItem);
            }
            batteryLimitItem.setOnClickListener(this);
        }
        bannerGroup = view.findViewById(R.id.bannerGroup);
        if (App.instance.shouldSkipAds()) {
            bannerGroup.setVisibility(View.GONE);
        } else {
            bannerGroup.setVisibility(View.VISIBLE);
            // The listener is registered before the load starts, so a successful load shows the
            // banner inside bannerGroup.
            AdLog.setEventListener("ae_setting", new DefaultPlacementListener() {
                @Override
                public void handlePlacementSuccess(AdAdapter adapter) {
                    bannerGroup.setVisibility(View.VISIBLE);
                    AdLog.show("ae_setting", getActivity(), bannerGroup);
                }
            });
            AdLog.loadPlacement("ae_setting", getContext());
        }
    }

    /** Bytes of the files under dir, at any depth. */
    private static long folderSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        // listFiles returns null for a non-directory or on an I/O error, which adds 0. For
        // example, a.txt of 10 bytes plus sub/b of 5 bytes gives 15.
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? folderSize(file) : file.length();
            }
        }
        return size;
    }

    private void hideTip(View view) {
        if (tipHelper != null)
            tipHelper.hide(view);
    }

    @Override
    public void onRatingChanged(int version, boolean useVending, float rating) {
        // The rating is forwarded with the last flag set to false.
        EventReporter.getInstance().logRateResult(version, useVending, rating, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the system screens, each item is hidden once its setting is on. Null
        // checks cover results that arrive before setupViews has run.
        if (NotificationHelper.isSettingsResult(requestCode) && NotificationHelper.areNotificationsEnabled(App.getContext())) {
            if (notificationItem != null)
                notificationItem.setVisibility(View.GONE);
        }
        if (PowerHelper.isBatteryOptimizationRequest(requestCode) && PowerHelper.isIgnoringBatteryOptimizations(getContext())) {
            if (batteryLimitItem != null)
                batteryLimitItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final int id = v.getId();
        // Both ids open the same upgrade screen, and only while the activity is alive.
        if (id == R.id.settings_professional || id == R.id.settings_remove_ad) {
            if (isActivityAlive(activity)) {
                ProfessionalActivity.startFromContext(activity, "setting");
            }
        } else if (id == R.id.settings_faq) {
            String language = MediaUtils.getCurrentLocale().getLanguage();
            WebActivity.start(activity, getString(R.string.common_problems), AppUpdater.getHelpIndexUrl(language), "");
            // Recording the visit stops setupViews from badging the FAQ again; the current badge
            // is removed.
            PreferenceStore.getInstance().markHelpFaqShown();
            hideTip(faqItem);
        } else if (id == R.id.settings_clear_cache) {
            clearCache();
        } else if (id == R.id.settings_share_app) {
            String text;
            if (App.instance.isGooglePlay()) {
                // Store builds share a formatted text with the app name and store link; others
                // share a fixed string.
                text = getString(R.string.share_app_out_wall, getString(v89.solvavan.supersound.R.string.app_name), "https://play.google.com/store/apps/details?id=com.solvavan.supersound");
            } else {
                text = getString(R.string.share_app_in_wall);
            }
            String param = UtmParams.buildUtm("ae_oversea");
            // A referrer parameter built from UtmParams is appended to the text, which is sent as
            // text/plain.
            new ConvertTask(activity, text + "&referrer=" + param, "text/plain").start();
            PreferenceStore.getInstance().markShareApp();
            hideTip(shareAppItem);
        } else if (id == R.id.settings_comments_to_us) {
            openCommentsPage();
        } else if (id == R.id.rate_us) {
            rateApp();
        } else if (id == R.id.settings_email) {
            // If no app handles mailto, startActivity throws, and the address is copied to the
            // clipboard with a toast instead.
            try {
                Intent data = new Intent(Intent.ACTION_SENDTO);
                data.setData(Uri.parse("mailto:" + getString(R.string.email)));
                startActivity(data);
            } catch (Exception e) {
                MediaUtils.copyToClipboard("email", MediaUtils.getString(R.string.email));
                MediaUtils.showToastText("copy");
            }
        } else if (id == R.id.settings_ring) {
            WebActivity.start(activity, getString(R.string.ring), "https://iring.diyring.cc/friend/87e1f73297bf9257", "设置页列表");
        } else if (id == R.id.settings_language) {
            FormatChooserDialog dialog = new FormatChooserDialog(activity, languageDialog);
            // The chosen index is applied in onLanguageSelected.
            dialog.setOnChoiceListener((result -> onLanguageSelected(result)));
            dialog.show();
        } else if (id == R.id.setting_notification) {
            PreferenceStore.getInstance().markRead("nt");
            hideTip(notificationItem);
            // The badge flag is cleared before leaving for system settings; onActivityResult later
            // hides the item if the setting was turned on.
            NotificationHelper.openNotificationSettings(activity);
        } else if (id == R.id.setting_battery_limit) {
            PreferenceStore.getInstance().markRead("bl");
            hideTip(batteryLimitItem);
            PowerHelper.requestIgnoreBatteryOptimizations(activity);
        } else if (id == R.id.settings_more_app) {
            activity.startActivity(new Intent(activity, MoreAppActivity.class));
        } else if (id == R.id.settings_about_us) {
            activity.startActivity(new Intent(activity, AboutUsActivity.class));
        }else if(id == R.id.settings_translate) {
            startActivity(new Intent(getActivity(), AboutTranslationActivity.class));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The placement's listener was registered in setupViews and is released with the fragment.
        AdLog.releasePlacement("ae_setting");
        AdStateTracker.getInstance().report("ae_setting");
    }

    @Override
    public void onResume() {
        super.onResume();
        // If ads have become skipped while the banner was showing, its views are removed and the
        // group is hidden.
        if (bannerGroup != null && bannerGroup.getVisibility() == View.VISIBLE) {
            if (App.instance.shouldSkipAds()) {
                bannerGroup.removeAllViews();
                bannerGroup.setVisibility(View.GONE);
            }
        }
    }

    private void rateApp() {
        // The dialog's callback opens the comments page; this fragment then receives the rating
        // through onRatingChanged.
        RateManager.getInstance().showRateDialog(getActivity(), App.instance.isGooglePlay(), () -> {
            openCommentsPage();
        }, App.instance.getVersionCode());
        RateManager.getInstance().setRateCallback(this);
    }

    private void openCommentsPage() {
        AnalyticsInit.initAnalyticsFromFragment(SettingsFragment.this);
    }

    private void onLanguageSelected(ChoiceResult result) {
        // The old and new language codes are read around the change so the event records both.
        String oldLanguage = MediaUtils.getCurrentLocale().getLanguage();
        MediaUtils.setAppLanguage(result.getSelectedIndex());
        String curLanguage = MediaUtils.getCurrentLocale().getLanguage();
        EventReporter.getInstance().logLanguageSetting(oldLanguage, curLanguage);
        languageItem.setValueText((String) languageDialog.getValue());
        // The app context locale is updated before the first folder is renamed, so the new name
        // comes from the new language. This is skipped when there are no folders.
        if (AudioLibrary.getInstance().getFolderCount() > 0) {
            MediaUtils.updateContextLocale(App.instance, MediaUtils.getCurrentLocale());
            AudioLibrary.getInstance().getFolder(0).setName(MediaUtils.getString(R.string.all_audio));
        }
        // Restart the main screen so the new language takes effect
        Intent intent = new Intent(App.instance, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK; the
        // whole existing task, including this screen, is discarded.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void clearCache() {
        WaveCache.getInstance().clearCaches();
        FileUtils.delete(FileUtils.getWaveDir());
        // The wave folder's delete result is not checked. The toast and the zero-size label depend
        // only on deleting the temp folder.
        if (FileUtils.delete(FileUtils.getTempDir())) {
            MediaUtils.showToastRes(R.string.cache_clear_success);
            clearCacheItem.setValueText(FileUtils.formatFileSize(0L));
        }
    }

    @Override
    String getPageName() {
        // BasePage reports visits under this name.
        return "Setting";
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public int getTitleRes() {
        return R.string.settings;
    }

}
