/*
 * Runnable that ResourceDownloadCallback posts for a single campaign whose reward template still
 * needs preloading. run passes several inputs to PlacementListener.InstanceHolder.a.a, together
 * with a TemplatePreloadCallback bound to this task. These are the adapter's settings, the
 * campaign's template URL and its token from AccessTokenManager, and the download's url, dir and
 * path.
 */
package com.mbridge.msdk.reward.adapter;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.videocommon.download.AccessTokenManager;

import java.util.concurrent.CopyOnWriteArrayList;

final class TemplatePreloadTask implements Runnable {
   final ResourceDownloadCallback callback;
   final CopyOnWriteArrayList<CampaignEx> campaigns;
   /**
    * campaign is the item being preloaded; callback.campaign is the campaign the download callback
    * was built for, and the preload callback reads its ignore rules and request id notice.
    */
   final CampaignEx campaign;
   final String templateUrl;
   final String templateDir;
   /**
    * templateHash holds the download's path value and is read back by TemplatePreloadCallback for
    * its timing message.
    */
   final String templateHash;

   TemplatePreloadTask(ResourceDownloadCallback callback, CampaignEx campaign, String templateUrl, String templateDir, String templateHash, CopyOnWriteArrayList<CampaignEx> campaigns) {
      this.callback = callback;
      this.campaign = campaign;
      this.templateUrl = templateUrl;
      this.templateDir = templateDir;
      this.templateHash = templateHash;
      this.campaigns = campaigns;
   }

   @Override
   public final void run() {
      // getRewardTemplateMode().e() is used without checks because ResourceDownloadCallback posts
      // this task only when both are non-null and e() is non-empty and lacks "cmpt=1".
      PlacementListener.InstanceHolder.a.a(
         this.callback.adapter.templateFlag,
         this.callback.adapter.handler,
         this.callback.adapter.cacheEnabled,
         this.callback.adapter.isBidding,
         null,
         this.campaign.getRewardTemplateMode().e(),
         this.callback.adapter.templateType,
         this.callback.campaign,
         this.callback.adapter.campaigns,
         AccessTokenManager.a().b(this.campaign.getRewardTemplateMode().e()),
         this.templateUrl,
         this.templateDir,
         this.templateHash,
         this.campaign.getRequestIdNotice(),
         this.callback.adapter.config,
         new TemplatePreloadCallback(this)
      );
   }
}
