// Stand-in for Mintegral's obfuscated com.mbridge.msdk.reward.c.a, its reward load reporter (as RewardReporter); called members only.
package com.mbridge.msdk.reward.c;

import android.content.Context;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.entity.e_2;

/** Reports reward load events; the stand-in reports nothing. */
public final class a_2 {

    private a_2() {
    }

    /** Reports a load step of the campaign. */
    public static void a(CampaignEx campaign, Context context, String message, String unitId, boolean bidding,
            String url, String requestId, long elapsed) {
    }

    /** Reports a load error of the campaign. */
    public static void a(CampaignEx campaign, Context context, e_2 error, String unitId, boolean bidding,
            String url, String requestId) {
    }
}
