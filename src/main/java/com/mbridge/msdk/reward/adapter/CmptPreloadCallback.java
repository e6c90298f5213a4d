/*
 * Handles the result of the component-template preload that CmptPreloadTask started, and settles
 * the shared RewardMVVideoAdapter as ready or failed. Each callback first passes a timing message
 * to a_2.a. It then either checks adapter.isReady and calls notifyReady, or calls notifyFail, and
 * in both cases clears pending handler messages with what code 5. The adapter's readyNotified and
 * failNotified flags are checked first and set before listener.a is called, so later callbacks on
 * the same adapter that see a flag set skip the listener.
 */
package com.mbridge.msdk.reward.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.entity.e_2;
import com.mbridge.msdk.foundation.tools.aa_2;
import com.mbridge.msdk.reward.c.a_2;

import java.util.concurrent.CopyOnWriteArrayList;

final class CmptPreloadCallback implements PlacementListener.TemplatePreloadListener {
   /**
    * The task that started this preload; every adapter, campaign and path value is read through it
    * when a callback runs.
    */
   private final CmptPreloadTask task;

   CmptPreloadCallback(CmptPreloadTask task) {
      this.task = task;
   }

   @Override
   public final void onSuccess(String url, String key, String dir, String path, String extra, com.mbridge.msdk.videocommon.a_2.a_3 info) {
      // The try/catch keeps the readiness decision below running when the timing step throws, for
      // example when get(0) is called on an empty task.campaigns.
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
         // Elapsed time is the current time minus adapter.startTime; a startTime of 1000 and a
         // current time of 3500 gives 2500, in the units of startTime.
         elapsed -= this.task.callback.adapter.startTime;
         a_2.a(campaign, context, text, unitId, bidding, this.task.path, this.task.callback.campaign.getRequestIdNotice(), elapsed);
      } catch (Exception e) {
      }

      // A successful download alone does not mean ready: isReady is re-run over all adapter
      // campaigns with this callback's template flag and type, and a false result is reported as
      // failure 3505.
      if (this.task.callback.adapter.isReady(this.task.callback.adapter.campaigns, this.task.callback.isTemplate, this.task.callback.templateType)) {
         RewardMVVideoAdapter adapter = this.task.callback.adapter;
         String unitId = this.task.callback.adapter.unitId;
         CopyOnWriteArrayList<CampaignEx> campaigns = this.task.campaigns;
         // notifyReady receives the task's campaigns, while listener.a below receives the
         // adapter's full campaign list.
         adapter.notifyReady(unitId, campaigns, this.task.callback.adapter.unitSetting, this.task.callback.adapter.isBidding);
         if (this.task.callback.adapter.handler != null) {
            // Removes any queued message with what code 5 from the handler so it is not delivered
            // after this outcome.
            this.task.callback.adapter.handler.removeMessages(5);
         }

         // notifyReady above runs on every success, but once readyNotified is set, later successes
         // on this adapter skip listener.a.
         if (this.task.callback.adapter.listener != null && !this.task.callback.adapter.readyNotified) {
            this.task.callback.adapter.readyNotified = true;
            this.task.callback.adapter.listener.a(this.task.callback.adapter.campaigns);
            return;
         }
      } else {
         RewardMVVideoAdapter adapter = this.task.callback.adapter;
         // notifyFail gets the callback's dir and the adapter's failedCampaigns, not the task's
         // campaigns.
         adapter.notifyFail(dir, adapter.failedCampaigns, this.task.callback.adapter.isBidding);
         if (this.task.callback.adapter.handler != null) {
            this.task.callback.adapter.handler.removeMessages(5);
         }

         if (this.task.callback.adapter.listener != null && !this.task.callback.adapter.failNotified) {
            this.task.callback.adapter.failNotified = true;
            e_2 error = new e_2(15, "errorCode: 3505 errorMessage: tpl temp preload success but isReady false");
            // The error goes to a_2.a only when unitId is non-empty and failedCampaigns has an
            // entry; exceptions there are swallowed so listener.a is still reached.
            if (!TextUtils.isEmpty(this.task.callback.adapter.unitId) && this.task.callback.adapter.failedCampaigns != null && this.task.callback.adapter.failedCampaigns.size() > 0) {
               try {
                  a_2.a(this.task.callback.adapter.failedCampaigns.get(0), this.task.callback.adapter.context, error, this.task.callback.adapter.unitId, this.task.callback.adapter.isBidding, path, this.task.callback.campaign.getRequestIdNotice());
               } catch (Exception e) {
               }
            }

            this.task.callback.adapter.listener.a(this.task.callback.adapter.failedCampaigns, error.d());
         }
      }

   }

   @Override
   public final void onFailure(String url, String key, String dir, String path, String extra, com.mbridge.msdk.videocommon.a_2.a_3 info, e_2 error) {
      try {
         CampaignEx campaign = this.task.campaigns.get(0);
         Context context = this.task.callback.adapter.context;
         StringBuilder message = new StringBuilder();
         message.append("preload template failed is tpl :");
         message.append(this.task.callback.isTemplate);
         message.append(" ");
         message.append(error.d());
         String text = message.toString();
         String unitId = this.task.callback.adapter.unitId;
         boolean bidding = this.task.callback.adapter.isBidding;
         long elapsed = System.currentTimeMillis();
         elapsed -= this.task.callback.adapter.startTime;
         a_2.a(campaign, context, text, unitId, bidding, this.task.path, this.task.callback.campaign.getRequestIdNotice(), elapsed);
      } catch (Exception e) {
      }

      // When the campaign's rsIgnoreCheckRule list contains 3, no failure is signalled from here:
      // notifyFail, the handler clean-up and listener.a are all skipped and the adapter flags stay
      // unchanged.
      if (this.task.callback.campaign.getRsIgnoreCheckRule() != null && this.task.callback.campaign.getRsIgnoreCheckRule().size() > 0 && this.task.callback.campaign.getRsIgnoreCheckRule().contains(3)) {
         aa_2.b("RewardMVVideoAdapter", "template download fail but hit ignoreCheckRule");
      } else {
         RewardMVVideoAdapter adapter = this.task.callback.adapter;
         adapter.notifyFail(dir, adapter.failedCampaigns, this.task.callback.adapter.isBidding);
         if (this.task.callback.adapter.handler != null) {
            this.task.callback.adapter.handler.removeMessages(5);
         }

         // Unlike the success path's failure branch, unitId is not checked here before the error
         // is handed to a_2.a.
         if (this.task.callback.adapter.listener != null && !this.task.callback.adapter.failNotified) {
            this.task.callback.adapter.failNotified = true;
            if (this.task.callback.adapter.failedCampaigns != null && this.task.callback.adapter.failedCampaigns.size() > 0) {
               try {
                  // error.b runs before a_2.a and before error.d() is read for listener.a. It runs
                  // only when failedCampaigns is non-empty, so an empty list means listener.a
                  // reads error.d() before error.b has been called.
                  error.b("errorCode: 3303 errorMessage: tpl temp preload failed: " + error.d());
                  a_2.a(this.task.callback.adapter.failedCampaigns.get(0), this.task.callback.adapter.context, error, this.task.callback.adapter.unitId, this.task.callback.adapter.isBidding, path, this.task.callback.campaign.getRequestIdNotice());
               } catch (Exception e) {
               }
            }

            this.task.callback.adapter.listener.a(this.task.callback.adapter.failedCampaigns, error.d());
         }
      }

   }
}
