// Stand-in for Mintegral's reward load reporter (not served by any registry); called members only.
package com.mbridge.msdk.reward.report;

import android.content.Context;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.entity.LoadError;

/** Reports reward load events; the stand-in reports nothing. */
public final class RewardReporter {

    private RewardReporter() {
    }

    /** Reports a load step of the campaign. */
    public static void reportLoadEvent(CampaignEx campaign, Context context, String message, String placementId,
            boolean useTemplate, String url, String requestId, long elapsed) {
    }

    /** Reports a load error of the campaign. */
    public static void reportLoadError(CampaignEx campaign, Context context, LoadError error, String placementId,
            boolean useTemplate, String url, String requestId) {
    }
}
