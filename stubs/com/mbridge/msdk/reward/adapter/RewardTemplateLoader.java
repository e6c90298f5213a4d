// Stand-in for Mintegral's reward template loader (not served by any registry); called members only.
package com.mbridge.msdk.reward.adapter;

import android.os.Handler;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.entity.LoadError;
import com.mbridge.msdk.videocommon.template.TemplateResource;

import java.util.concurrent.CopyOnWriteArrayList;

/** Preloads reward templates; the stand-in loads nothing. */
public class RewardTemplateLoader {

    /** Starts preloading the template; the stand-in does nothing. */
    public void load(boolean playable, Handler handler, boolean closeable, boolean useTemplate, String url,
            String requestIdNotice, String templateName, String templateId, String entryUrl, int adType,
            CampaignEx campaign, CopyOnWriteArrayList<CampaignEx> campaigns, String token, String key,
            Object setting, TemplatePreloadListener listener, boolean retry) {
    }

    /** Holds the shared loader. */
    public static final class InstanceHolder {

        public static final RewardTemplateLoader INSTANCE = new RewardTemplateLoader();

        private InstanceHolder() {
        }
    }

    /** Hears the outcome of a template preload. */
    public interface TemplatePreloadListener {

        void onPreloadFailure(String unitId, String templateName, String templateId, String url, String extra,
                TemplateResource resource, LoadError error);

        void onPreloadSuccess(String unitId, String templateName, String templateId, String url, String extra,
                TemplateResource resource);
    }

    /** Hears the outcome of a resource download. */
    public interface ResourceDownloadListener {

        void onDownloadFailure(String templateName, String templateId, String url, String extra, LoadError error);

        void onDownloadSuccess(String templateName, String templateId, String url, String extra);
    }
}
