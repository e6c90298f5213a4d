// Stand-in for Mintegral's reward video adapter (not served by any registry); called members only.
package com.mbridge.msdk.reward.adapter;

import android.content.Context;
import android.os.Handler;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.entity.LoadError;
import com.mbridge.msdk.foundation.entity.e_2;

import java.util.concurrent.CopyOnWriteArrayList;

/** Loads a unit's reward campaigns and their resources; the state its download callbacks share. */
public class RewardMVVideoAdapter {

    public Context context;

    /** Runs the download and preload steps; message 5 is the load timeout. */
    public Handler handler;

    /** Guards the start of the preloads. */
    public final Object lock = new Object();

    public Listener listener;

    public String unitId;

    public String placementId;

    public String requestId;

    public int adType;

    public int templateType;

    public boolean isBidding;

    public boolean isPlayable;

    public boolean closeable;

    public boolean useTemplate;

    public boolean templateFlag;

    public boolean cacheEnabled;

    public boolean cmptEnabled;

    public long startTime;

    public long loadStartTime;

    public Object config;

    public Object videoSetting;

    public Object unitSetting;

    public Object templateInfo;

    public CopyOnWriteArrayList<CampaignEx> campaigns = new CopyOnWriteArrayList<>();

    public CopyOnWriteArrayList<CampaignEx> readyCampaigns = new CopyOnWriteArrayList<>();

    public CopyOnWriteArrayList<CampaignEx> failedCampaigns = new CopyOnWriteArrayList<>();

    public volatile boolean downloadRequested;

    public volatile boolean downloaded;

    public volatile boolean resourceReady;

    public volatile boolean preloadStarted;

    public volatile boolean cmptStarted;

    public volatile boolean readyNotified;

    public volatile boolean failNotified;

    public volatile boolean successNotified;

    public volatile boolean failureNotified;

    /** Records that the template failed; the stand-in records nothing. */
    public static void notifyTemplateFailed(RewardMVVideoAdapter adapter, String templateId,
            CopyOnWriteArrayList<CampaignEx> campaigns, boolean useTemplate) {
    }

    /** Records that the template is ready; the stand-in records nothing. */
    public static void notifyTemplateReady(RewardMVVideoAdapter adapter, String placementId,
            CopyOnWriteArrayList<CampaignEx> campaigns, Object templateInfo, boolean useTemplate) {
    }

    /** Returns true if the failure was handled and needs no more work; the stand-in handles none. */
    public boolean handleFailure(CampaignEx campaign, boolean isTemplate, LoadError error, int step) {
        return false;
    }

    /** Same as handleFailure, for the obfuscated error type. */
    public boolean handleError(CampaignEx campaign, boolean isTemplate, e_2 error, int step) {
        return false;
    }

    /** Returns true if the campaigns' templates are ready. */
    public boolean checkTemplatesReady(CopyOnWriteArrayList<CampaignEx> campaigns, boolean isTemplate, int position) {
        return resourceReady;
    }

    /** Returns true if the campaigns are ready to show. */
    public boolean isReady(CopyOnWriteArrayList<CampaignEx> campaigns, boolean isTemplate, int templateType) {
        return resourceReady;
    }

    /** Records that the campaigns are ready; the stand-in records nothing. */
    public void notifyReady(String unitId, CopyOnWriteArrayList<CampaignEx> campaigns, Object unitSetting,
            boolean bidding) {
    }

    /** Records that the campaigns failed; the stand-in records nothing. */
    public void notifyFail(String dir, CopyOnWriteArrayList<CampaignEx> campaigns, boolean bidding) {
    }

    /** Hears the outcome of a load. */
    public interface Listener {

        void onLoadSuccess(CopyOnWriteArrayList<CampaignEx> campaigns);

        void onLoadFailed(CopyOnWriteArrayList<CampaignEx> campaigns, String message);

        /** Same as onLoadSuccess. */
        void a(CopyOnWriteArrayList<CampaignEx> campaigns);

        /** Same as onLoadFailed. */
        void a(CopyOnWriteArrayList<CampaignEx> campaigns, String message);
    }
}
