/*
 * Runnable that ResourceDownloadCallback posts on the adapter's handler when a template download
 * needs its component page preloaded. It gathers adapter settings and the campaign's CMPT entry
 * URL and passes them to PlacementListener.InstanceHolder.a.a, together with a CmptPreloadCallback
 * bound to this task.
 */
package com.mbridge.msdk.reward.adapter;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.videocommon.download.AccessTokenManager;

import java.util.concurrent.CopyOnWriteArrayList;

final class CmptPreloadTask implements Runnable {
   /**
    * campaigns, dir and path come from the resource download result, and CmptPreloadCallback reads
    * them back when it reports.
    */
   final CopyOnWriteArrayList<CampaignEx> campaigns;
   final ResourceDownloadCallback callback;
   final String dir;
   final String path;

   CmptPreloadTask(ResourceDownloadCallback callback, String path, String dir, CopyOnWriteArrayList<CampaignEx> campaigns) {
      this.callback = callback;
      this.path = path;
      this.dir = dir;
      this.campaigns = campaigns;
   }

   @Override
   public final void run() {
      // The entry URL is read twice, once as an argument and once to get its token from
      // AccessTokenManager, and dir is passed in two positions.
      PlacementListener.InstanceHolder.a.a(
         this.callback.adapter.templateFlag,
         this.callback.adapter.handler,
         this.callback.adapter.cacheEnabled,
         this.callback.adapter.isBidding,
         this.path,
         this.callback.campaign.getRequestIdNotice(),
         this.callback.adapter.requestId,
         this.dir,
         this.callback.campaign.getCMPTEntryUrl(),
         this.callback.adapter.templateType,
         this.callback.campaign,
         this.callback.adapter.campaigns,
         AccessTokenManager.a().b(this.callback.campaign.getCMPTEntryUrl()),
         this.dir,
         this.callback.adapter.config,
         new CmptPreloadCallback(this),
         false
      );
   }
}
