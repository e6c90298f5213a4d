// Stand-in for Mintegral's reward template loader as its obfuscated callers name it (as RewardTemplateLoader); called members only.
package com.mbridge.msdk.reward.adapter;

import android.os.Handler;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.entity.e_2;
import com.mbridge.msdk.videocommon.a_2;

import java.util.concurrent.CopyOnWriteArrayList;

/** Preloads reward and component templates; the stand-in loads nothing. */
public class PlacementListener {

    /** Starts preloading a component template; the stand-in does nothing. */
    public void a(boolean templateFlag, Handler handler, boolean cacheEnabled, boolean bidding, String path,
            String requestIdNotice, String requestId, String dir, String entryUrl, int templateType,
            CampaignEx campaign, CopyOnWriteArrayList<CampaignEx> campaigns, String token, String key,
            Object config, TemplatePreloadListener listener, boolean retry) {
    }

    /** Starts preloading a reward template; the stand-in does nothing. */
    public void a(boolean templateFlag, Handler handler, boolean cacheEnabled, boolean bidding, String path,
            String templateUrl, int templateType, CampaignEx campaign, CopyOnWriteArrayList<CampaignEx> campaigns,
            String token, String url, String dir, String hash, String requestIdNotice, Object config,
            TemplatePreloadListener listener) {
    }

    /** Holds the shared loader. */
    public static final class InstanceHolder {

        public static final PlacementListener a = new PlacementListener();

        private InstanceHolder() {
        }
    }

    /** Hears the outcome of a resource download. */
    public interface ResourceDownloadListener {

        void onSuccess(String url, String dir, String path, CopyOnWriteArrayList<CampaignEx> campaigns);

        void onFailure(String url, String dir, String path, CopyOnWriteArrayList<CampaignEx> campaigns, e_2 error);
    }

    /** Hears the outcome of a template preload. */
    public interface TemplatePreloadListener {

        void onSuccess(String url, String key, String dir, String path, String extra, a_2.a_3 info);

        void onFailure(String url, String key, String dir, String path, String extra, a_2.a_3 info, e_2 error);
    }
}
