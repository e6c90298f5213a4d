/*
 * Runnable that ResourceDownloadCallback.onFailure posts on the adapter's handler to signal a
 * resource download failure. It always calls notifyFail and clears messages with what code 5. Only
 * for the first failure on the adapter does it also pass the error to a_2.a and listener.a.
 */
package com.mbridge.msdk.reward.adapter;

import android.text.TextUtils;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.entity.e_2;
import com.mbridge.msdk.reward.c.a_2;

import java.util.concurrent.CopyOnWriteArrayList;

final class DownloadFailTask implements Runnable {
   private final e_2 error;
   private final CopyOnWriteArrayList<CampaignEx> campaigns;
   private final ResourceDownloadCallback callback;
   private final String dir;
   private final String path;

   DownloadFailTask(ResourceDownloadCallback callback, String dir, CopyOnWriteArrayList<CampaignEx> campaigns, e_2 error, String path) {
      this.callback = callback;
      this.dir = dir;
      this.campaigns = campaigns;
      this.error = error;
      this.path = path;
   }

   @Override
   public final void run() {
      this.callback.adapter.notifyFail(this.dir, this.callback.adapter.failedCampaigns, this.callback.adapter.isBidding);
      if (this.callback.adapter.handler != null) {
         this.callback.adapter.handler.removeMessages(5);
      }

      // failNotified is set before listener.a, so a later failure from any task sharing this
      // adapter still calls notifyFail but skips the listener.
      if (!this.callback.adapter.failNotified && this.callback.adapter.listener != null) {
         this.callback.adapter.failNotified = true;
         // Unlike the preload callbacks, the campaign passed to a_2.a and the list given to
         // listener.a are this download's own campaigns, not adapter.failedCampaigns.
         if (!TextUtils.isEmpty(this.callback.adapter.unitId) && this.campaigns != null && this.campaigns.size() > 0) {
            try {
               // The code-3201 text is passed to error.b only inside this guarded branch. With an
               // empty unitId or no campaigns, listener.a reads error.d() without error.b having
               // been called.
               this.error.b("errorCode: 3201 errorMessage: campaign resource download failed");
               a_2.a(this.campaigns.get(0), this.callback.adapter.context, this.error, this.callback.adapter.unitId, this.callback.adapter.isBidding, this.path, this.callback.campaign.getRequestIdNotice());
            } catch (Exception e) {
            }
         }

         this.callback.adapter.listener.a(this.campaigns, this.error.d());
      }

   }
}
