// Stand-in for Mintegral's CampaignEx (not served by any registry); called members only.
package com.mbridge.msdk.foundation.entity;

import java.util.ArrayList;
import java.util.List;

/** A Mintegral ad campaign. */
public class CampaignEx {

    private String requestIdNotice;

    private String cmptEntryUrl;

    private String endcardUrl;

    private final List<Integer> rsIgnoreCheckRule = new ArrayList<>();

    private RewardTemplateMode rewardTemplateMode;

    public String getRequestIdNotice() {
        return requestIdNotice;
    }

    public String getCMPTEntryUrl() {
        return cmptEntryUrl;
    }

    public String getendcard_url() {
        return endcardUrl;
    }

    /** Returns the resource checks whose failure is ignored. */
    public List<Integer> getRsIgnoreCheckRule() {
        return rsIgnoreCheckRule;
    }

    public RewardTemplateMode getRewardTemplateMode() {
        return rewardTemplateMode;
    }

    /** The campaign's reward template. */
    public static class RewardTemplateMode {

        private String templateUrl;

        /** Returns the template's URL. */
        public String e() {
            return templateUrl;
        }
    }
}
