/*
 * Handles the result of a per-campaign reward template preload that TemplatePreloadTask started,
 * and settles the shared RewardMVVideoAdapter as ready or failed. It follows the component
 * callback's flow, but uses the task's templateHash in the timing message, error codes 3502 and
 * 3301, and rsIgnoreCheckRule value 1. One adapter can receive several of these callbacks, one per
 * posted campaign. notifyReady and notifyFail run each time, but the readyNotified and
 * failNotified flags let only the first of each kind reach listener.a.
 */
package com.mbridge.msdk.reward.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.entity.e_2;
import com.mbridge.msdk.foundation.tools.aa_2;
import com.mbridge.msdk.reward.c.a_2;

import java.util.concurrent.CopyOnWriteArrayList;

final class TemplatePreloadCallback implements PlacementListener.TemplatePreloadListener {
   /**
    * The task that started the preload; its campaigns field is the whole download result, not only
    * the campaign whose template was preloaded.
    */
   private final TemplatePreloadTask task;

   TemplatePreloadCallback(TemplatePreloadTask task) {
      this.task = task;
   }

   @Override
   public final void onSuccess(String url, String key, String dir, String path, String extra, com.mbridge.msdk.videocommon.a_2.a_3 info) {
      // Exceptions here, such as get(0) on an empty task.campaigns, are swallowed so the readiness
      // check still runs.
      try {
         CampaignEx campaign = this.task.campaigns.get(0);
         Context context = this.task.callback.adapter.context;
         StringBuilder message = new StringBuilder();
         message.append("preload template success is tpl :");
         message.append(this.task.callback.isTemplate);
         String text = message.toString();
         String unitId = this.task.callback.adapter.unitId;
         boolean bidding = this.task.callback.adapter.isBidding;
         long elapsed = System.currentTimeMillis();
         elapsed -= this.task.callback.adapter.startTime;
         // templateHash fills the path slot of a_2.a; elapsed is the current time minus
         // adapter.startTime, for example 5200 minus 2000 gives 3200.
         a_2.a(campaign, context, text, unitId, bidding, this.task.templateHash, this.task.callback.campaign.getRequestIdNotice(), elapsed);
      } catch (Exception e) {
      }

      // isReady covers all adapter campaigns, so one campaign's preload success yields ready only
      // when the check passes for the whole list; otherwise failure 3502 is reported.
      if (this.task.callback.adapter.isReady(this.task.callback.adapter.campaigns, this.task.callback.isTemplate, this.task.callback.templateType)) {
         RewardMVVideoAdapter adapter = this.task.callback.adapter;
         String unitId = this.task.callback.adapter.unitId;
         CopyOnWriteArrayList<CampaignEx> campaigns = this.task.campaigns;
         // notifyReady gets the task's campaigns; listener.a below gets adapter.campaigns.
         adapter.notifyReady(unitId, campaigns, this.task.callback.adapter.unitSetting, this.task.callback.adapter.isBidding);
         if (this.task.callback.adapter.handler != null) {
            this.task.callback.adapter.handler.removeMessages(5);
         }

         if (this.task.callback.adapter.listener != null && !this.task.callback.adapter.readyNotified) {
            this.task.callback.adapter.readyNotified = true;
            this.task.callback.adapter.listener.a(this.task.callback.adapter.campaigns);
            return;
         }
      } else {
         RewardMVVideoAdapter adapter = this.task.callback.adapter;
         adapter.notifyFail(dir, adapter.failedCampaigns, this.task.callback.adapter.isBidding);
         if (this.task.callback.adapter.handler != null) {
            // Removes any queued message with what code 5 so it is not delivered after this
            // failure.
            this.task.callback.adapter.handler.removeMessages(5);
         }

         if (this.task.callback.adapter.listener != null && !this.task.callback.adapter.failNotified) {
            this.task.callback.adapter.failNotified = true;
            e_2 error = new e_2(15, "errorCode: 3502 errorMessage: temp preload success but isReady false");
            // Here both the campaign passed to a_2.a and the list given to listener.a come from
            // adapter.campaigns, while notifyFail above receives failedCampaigns.
            if (!TextUtils.isEmpty(this.task.callback.adapter.unitId) && this.task.callback.adapter.campaigns != null && this.task.callback.adapter.campaigns.size() > 0) {
               try {
                  a_2.a(this.task.callback.adapter.campaigns.get(0), this.task.callback.adapter.context, error, this.task.callback.adapter.unitId, this.task.callback.adapter.isBidding, path, this.task.callback.campaign.getRequestIdNotice());
               } catch (Exception e) {
               }
            }

            this.task.callback.adapter.listener.a(this.task.callback.adapter.campaigns, error.d());
         }
      }

   }

   @Override
   public final void onFailure(String url, String key, String dir, String path, String extra, com.mbridge.msdk.videocommon.a_2.a_3 info, e_2 error) {
      try {
         CampaignEx campaign = this.task.campaigns.get(0);
         Context context = this.task.callback.adapter.context;
         StringBuilder message = new StringBuilder();
         // Unlike the component callback, this failure message does not include error.d().
         message.append("preload template failed is tpl :");
         message.append(this.task.callback.isTemplate);
         message.append(" ");
         String text = message.toString();
         String unitId = this.task.callback.adapter.unitId;
         boolean bidding = this.task.callback.adapter.isBidding;
         long elapsed = System.currentTimeMillis();
         elapsed -= this.task.callback.adapter.startTime;
         a_2.a(campaign, context, text, unitId, bidding, this.task.templateHash, this.task.callback.campaign.getRequestIdNotice(), elapsed);
      } catch (Exception e) {
      }

      // An rsIgnoreCheckRule list containing 1 suppresses the failure: only aa_2.b is called, and
      // notifyFail, the handler clean-up and listener.a are skipped.
      if (this.task.callback.campaign.getRsIgnoreCheckRule() != null && this.task.callback.campaign.getRsIgnoreCheckRule().size() > 0 && this.task.callback.campaign.getRsIgnoreCheckRule().contains(1)) {
         aa_2.b("RewardMVVideoAdapter", "template download fail but hit ignoreCheckRule");
      } else {
         RewardMVVideoAdapter adapter = this.task.callback.adapter;
         adapter.notifyFail(dir, adapter.failedCampaigns, this.task.callback.adapter.isBidding);
         if (this.task.callback.adapter.handler != null) {
            this.task.callback.adapter.handler.removeMessages(5);
         }

         if (this.task.callback.adapter.listener != null && !this.task.callback.adapter.failNotified) {
            this.task.callback.adapter.failNotified = true;
            // error.b runs with code 3301 only when unitId is non-empty and failedCampaigns has
            // entries; otherwise listener.a reads error.d() before error.b has been called.
            if (!TextUtils.isEmpty(this.task.callback.adapter.unitId) && this.task.callback.adapter.failedCampaigns != null && this.task.callback.adapter.failedCampaigns.size() > 0) {
               try {
                  error.b("errorCode: 3301 errorMessage: temp preload failed: " + error.d());
                  a_2.a(this.task.callback.adapter.failedCampaigns.get(0), this.task.callback.adapter.context, error, this.task.callback.adapter.unitId, this.task.callback.adapter.isBidding, path, this.task.callback.campaign.getRequestIdNotice());
               } catch (Exception e) {
               }
            }

            this.task.callback.adapter.listener.a(this.task.callback.adapter.failedCampaigns, error.d());
         }
      }

   }
}
