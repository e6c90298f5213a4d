/*
 * Handles the end of a campaign resource download and decides the next step for
 * RewardMVVideoAdapter. On success it marks the adapter's resources ready. Non-template results
 * then either settle readiness per campaign or post a TemplatePreloadTask; template results with
 * components enabled post one CmptPreloadTask. On failure it posts a DownloadFailTask when
 * handleError returns false and both a listener and a handler exist. Follow-up work runs on
 * adapter.handler, and both preload callbacks reach back through this object's fields.
 */
package com.mbridge.msdk.reward.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.entity.e_2;
import com.mbridge.msdk.reward.c.a_2;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

final class ResourceDownloadCallback implements PlacementListener.ResourceDownloadListener {
   final RewardMVVideoAdapter adapter;
   /**
    * isTemplate and templateType are passed to isReady here and by both preload callbacks;
    * campaign supplies the request id notice and the ignore-check rules.
    */
   final boolean isTemplate;
   final int templateType;
   final CampaignEx campaign;

   ResourceDownloadCallback(RewardMVVideoAdapter adapter, boolean isTemplate, CampaignEx campaign, int templateType) {
      this.adapter = adapter;
      this.isTemplate = isTemplate;
      this.campaign = campaign;
      this.templateType = templateType;
   }

   @Override
   public final void onSuccess(String url, String dir, String path, CopyOnWriteArrayList<CampaignEx> campaigns) {
      // resourceReady is set before any preload starts, so it stays true even when a later
      // template preload or isReady check fails.
      this.adapter.resourceReady = true;
      // The null/empty check guards only the timing message; the loop below iterates campaigns
      // directly.
      if (campaigns != null && campaigns.size() > 0) {
         try {
            CampaignEx first = campaigns.get(0);
            Context context = this.adapter.context;
            StringBuilder message = new StringBuilder();
            message.append("resource download success is tpl :");
            message.append(this.isTemplate);
            String text = message.toString();
            String unitId = this.adapter.unitId;
            boolean bidding = this.adapter.isBidding;
            long elapsed = System.currentTimeMillis();
            elapsed -= this.adapter.startTime;
            a_2.a(first, context, text, unitId, bidding, path, this.campaign.getRequestIdNotice(), elapsed);
         } catch (Exception e) {
         }
      }

      if (!this.isTemplate) {
         // Each campaign is settled on its own, so a three-campaign list can call notifyReady or
         // notifyFail up to three times, while the ready and fail flags let listener.a through
         // once each.
         for (Iterator<CampaignEx> iterator = campaigns.iterator(); iterator.hasNext(); ) {
            CampaignEx item = iterator.next();
            // campaigns with a reward template that is not a component template preload it first
            if (item == null || item.getRewardTemplateMode() == null || TextUtils.isEmpty(item.getRewardTemplateMode().e()) || item.getRewardTemplateMode().e().contains("cmpt=1") || this.adapter.handler == null) {
               // A campaign takes this immediate path when it is null, has no template mode or
               // URL, already has a URL containing "cmpt=1", or when there is no handler to post
               // to.
               if (this.adapter.isReady(this.adapter.campaigns, this.isTemplate, this.templateType)) {
                  this.adapter.notifyReady(this.adapter.unitId, campaigns, this.adapter.unitSetting, this.adapter.isBidding);
                  if (this.adapter.handler != null) {
                     this.adapter.handler.removeMessages(5);
                  }

                  if (this.adapter.listener != null && !this.adapter.readyNotified) {
                     this.adapter.readyNotified = true;
                     this.adapter.listener.a(this.adapter.campaigns);
                  }
               } else {
                  this.adapter.notifyFail(dir, this.adapter.failedCampaigns, this.adapter.isBidding);
                  if (this.adapter.handler != null) {
                     this.adapter.handler.removeMessages(5);
                  }

                  if (this.adapter.listener != null && !this.adapter.failNotified) {
                     this.adapter.failNotified = true;
                     // Code 3503 means no template preload was needed for this campaign, yet
                     // isReady is false.
                     e_2 error = new e_2(15, "errorCode: 3503 errorMessage: have no temp but isReady false");
                     if (!TextUtils.isEmpty(this.adapter.unitId) && this.adapter.campaigns != null && this.adapter.campaigns.size() > 0) {
                        try {
                           a_2.a(this.adapter.campaigns.get(0), this.adapter.context, error, this.adapter.unitId, this.adapter.isBidding, path, this.campaign.getRequestIdNotice());
                        } catch (Exception e) {
                        }
                     }

                     this.adapter.listener.a(this.adapter.campaigns, error.d());
                  }
               }
            } else {
               // The download's url becomes the task's templateUrl, dir its templateDir and path
               // its templateHash; the preload runs from the handler rather than inline.
               this.adapter.handler.post(new TemplatePreloadTask(this, item, url, dir, path, campaigns));
            }
         }
      } else if (this.adapter.cmptEnabled) {
         if (!this.adapter.cmptStarted && this.adapter.handler != null) {
            // the component template is preloaded only once
            synchronized(this.adapter.lock) {
               // The unlocked read above is a fast path; re-checking under adapter.lock stops two
               // concurrent successes from both posting a CmptPreloadTask.
               if (this.adapter.cmptStarted) {
                  return;
               }

               this.adapter.cmptStarted = true;
            }

            this.adapter.handler.post(new CmptPreloadTask(this, path, dir, campaigns));
         }
      }

   }

   @Override
   public final void onFailure(String url, String dir, String path, CopyOnWriteArrayList<CampaignEx> campaigns, e_2 error) {
      // When handleError returns true, the failure stops here: resourceReady is left unchanged and
      // no DownloadFailTask is posted.
      if (!this.adapter.handleError(this.campaign, false, error, 2)) {
         this.adapter.resourceReady = false;
         if (campaigns != null && campaigns.size() > 0) {
            try {
               CampaignEx first = campaigns.get(0);
               Context context = this.adapter.context;
               StringBuilder message = new StringBuilder();
               message.append("resource download failed:  is tpl: ");
               message.append(this.isTemplate);
               String text = message.toString();
               String unitId = this.adapter.unitId;
               boolean bidding = this.adapter.isBidding;
               long elapsed = System.currentTimeMillis();
               elapsed -= this.adapter.startTime;
               a_2.a(first, context, text, unitId, bidding, path, this.campaign.getRequestIdNotice(), elapsed);
            } catch (Exception e) {
            }
         }

         // Without both a listener and a handler nothing is posted, so notifyFail is not called
         // for this failure either.
         if (this.adapter.listener != null && this.adapter.handler != null) {
            this.adapter.handler.post(new DownloadFailTask(this, dir, campaigns, error, path));
         }
      }

   }
}
