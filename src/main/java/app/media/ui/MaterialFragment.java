/*
 * Hosts two tabs, an in-app music list and a music library home. It registers itself with the
 * AppCore singleton as overlay, page, popup and banner listener. loadTabs initialises the core
 * with a server address (overridable by a system property), a device id and the current locale,
 * then registers; onDestroy unregisters all four. Outside debug builds, the intercept callbacks
 * send paid or online music to the professional screen. offerTask can hold back a follow-up action
 * until an ad placement finishes or fails to show.
 */
package app.media.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welnedor.billing.ProfessionalActivity;
import com.welnedor.mediation.sdk.distribution.AdAdapter;
import com.welnedor.mediation.sdk.distribution.AdLog;
import com.welnedor.mediation.sdk.distribution.DefaultPlacementListener;
import com.welnedor.musiclib.ui.MusicHomeFragment;
import com.solvavan.supersound.App;
import com.solvavan.supersound.VideoPlayActivity;

import app.ads.AdConfigManager;
import app.ads.CallbackHelper;
import app.audio2.AudioLibrary;
import app.core2.AppCore;
import app.dialog.MoreFunctionDialog;
import app.media.DeviceIdProvider;
import app.media.MediaUtils;
import app.model.DownloadTask;
import app.model.Event;
import app.model.MusicItem;
import app.prompt.DownloadPrompt;

import v89.solvavan.supersound.R;

public class MaterialFragment extends BaseViewPagerFragment implements AppCore.OverlayListener,
        AppCore.PageListener, AppCore.BannerListener, AppCore.PopupListener {

    /**
     * Resolved through the App instance rather than this fragment, and it may be null.
     */
    private Activity getAppActivity() {
        return App.instance.getActivity();
    }

    @Override
    void loadTabs() {
        // The core is initialised before this fragment registers its four listeners.
        AppCore core = AppCore.getInstance();
        core.init(App.getContext(),
                System.getProperty("server.music", "https://api.audio-service.example"),
                "ae_oversea",
                DeviceIdProvider.getDeviceId(App.getContext()),
                MediaUtils.getCurrentLocale()
        );
        core.setOrientation(getResources().getColor(R.color.colorPrimaryDark));
        core.addOverlay(this);
        core.addPage(this);
        core.addPopup(this);
        core.addBanner(this);
        // Titles and fragments are added in the same order, so entry i of each belongs to the same
        // tab.
        titles.add(MediaUtils.getString(R.string.music_in_app_title));
        titles.add(MediaUtils.getString(R.string.music_library_title));
        fragments.add(new MaterialAudioFragment());
        fragments.add(new MusicHomeFragment());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also passed to VideoPlayActivity's handler.
        VideoPlayActivity.handleActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Removes all four registrations made in loadTabs.
        AppCore.getInstance().removeOverlay(this);
        AppCore.getInstance().removePage(this);
        AppCore.getInstance().removePopup(this);
        AppCore.getInstance().removeBanner(this);
        super.onDestroy();
    }

    @Override
    public boolean onOverlayIntercept(MusicItem audio) {
        CallbackHelper.logValue("play_online_music");
        if (audio.isFree()) {
            return true;
        }
        if (!App.instance.isDebugBuild()) {
            Activity activity = getAppActivity();
            if (activity != null) {
                ProfessionalActivity.startFromContext(activity, "download_music");
            }
            return false;
        }
        return true;
    }

    @Override
    public void onOverlayShown(DownloadTask task) {
        // A null task or path is ignored. Otherwise the file is added to the library, and a prompt
        // appears only if the activity is still alive.
        if (task == null) {
            return;
        }
        String path = task.getPath();
        if (path == null) {
            return;
        }
        AudioLibrary.getInstance().addFile(path);
        Activity activity = getAppActivity();
        if (activity != null && !activity.isDestroyed()) {
            DownloadPrompt.show(activity);
        }
    }

    @Override
    public void onPopupEvent(Event event) {
        // The activity may be null here and is passed on unchecked.
        Activity activity = getAppActivity();
        String path = event.getPath();
        String name = event.getTitle();
        int duration = event.getDuration();

        VideoPlayActivity.start(activity, path,
                false,
                -1, false,
                name, duration,
                false);
    }

    @Override
    public boolean onPageIntercept(DownloadTask task) {
        boolean debug = App.instance.isDebugBuild();
        Activity activity = getAppActivity();
        if (!debug) {
            if (activity != null) {
                ProfessionalActivity.startFromContext(activity, "use_online_music");
            }
            return false;
        }
        MoreFunctionDialog dialog = new MoreFunctionDialog(false);
        dialog.showForPath(activity, task.getPath());
        return true;
    }

    @Override
    public boolean offerTask(Runnable runnable) {
        String key = "ae_audio_play_over";
        if (!AdConfigManager.getInstance().shouldShowAd(key)) {
            return true;
        }
        if (AdLog.isPlacementLoaded(key) && !AdLog.isPlacementShown(key)) {
            AdLog.setEventListener(key, new DefaultPlacementListener() {
                @Override
                public void handleAdapterCompleted(AdAdapter adapter, boolean completed) {
                    AdLog.releasePlacement(key);
                    if (runnable != null) {
                        runnable.run();
                    }
                }

                @Override
                public void handleShowFailed(AdAdapter adapter, String reason) {
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });
            AdLog.show(key, getActivity(), null);
            return false;
        }
        return true;
    }

    @Override
    String getPageName() {
        return "Material";
    }

    @Override
    public void attachBanner(final FrameLayout container) {
        // -1 is MATCH_PARENT, so the cover fills the container in both directions.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.gravity = Gravity.CENTER;

        // The cover is added first so the container is not empty while the ad loads. A successful
        // load shows the ad in the same container.
        ImageView cover = new ImageView(container.getContext());
        cover.setImageResource(R.drawable.ic_music);
        container.addView(cover, params);

        if (!App.instance.shouldSkipAds()) {
            AdLog.loadPlacement("ae_video_view", getActivity());
            AdLog.setEventListener("ae_video_view", new DefaultPlacementListener() {
                @Override
                public void handlePlacementSuccess(AdAdapter adapter) {
                    AdLog.show("ae_video_view", MaterialFragment.this.getActivity(), container);
                }
            });

            // Preloads the placement that offerTask shows. When config says not to show it, the
            // view is recorded instead.
            if (AdConfigManager.getInstance().shouldShowAd("ae_audio_play_over")) {
                AdLog.loadPlacement("ae_audio_play_over", getActivity());
            } else {
                AdConfigManager.getInstance().recordAdViewed("ae_audio_play_over");
            }
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.material;
    }
}
