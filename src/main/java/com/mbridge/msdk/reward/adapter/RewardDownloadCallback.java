/*
 * Handles the download of one campaign's template resource for a RewardMVVideoAdapter. The
 * campaign's rsIgnoreCheckRule can cause a failure to be ignored. Otherwise the failure marks the
 * adapter not downloaded and reports a single failure to the listener. A success marks the adapter
 * downloaded and, the first time only, posts a PreloadTask on the adapter's handler; that task
 * carries this callback so PreloadCallback can finish the load.
 */
package com.mbridge.msdk.reward.adapter;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.entity.LoadError;
import com.mbridge.msdk.foundation.tools.Logger;
import com.mbridge.msdk.reward.report.RewardReporter;

final class RewardDownloadCallback
  implements RewardTemplateLoader.ResourceDownloadListener
{
  final RewardMVVideoAdapter adapter;
  final CampaignEx campaign;
  final boolean isTemplate;
  final int position;
  
  RewardDownloadCallback(RewardMVVideoAdapter adapter, CampaignEx campaign, boolean isTemplate, int position)
  {
    this.adapter = adapter;
    this.campaign = campaign;
    this.isTemplate = isTemplate;
    this.position = position;
  }
  
  @Override
  public final void onDownloadFailure(String templateName, String templateId, String url, String extra, LoadError error)
  {
    // Rule 3 in rsIgnoreCheckRule drops any download failure, and rule 2 drops it only when the
    // CMPT entry URL equals the endcard URL. In either case only a log line is written and the
    // adapter state is left unchanged.
    if ((campaign.getRsIgnoreCheckRule() != null) && (campaign.getRsIgnoreCheckRule().size() > 0))
    {
      if (campaign.getRsIgnoreCheckRule().contains(3))
      {
        Logger.info("RewardMVVideoAdapter", "tpl download fail but hit ignoreCheckRule");
        return;
      }
      if ((campaign.getCMPTEntryUrl().equals(campaign.getendcard_url())) && (campaign.getRsIgnoreCheckRule().contains(2)))
      {
        Logger.info("RewardMVVideoAdapter", "endcard download fail but hit ignoreCheckRule at 3203");
        return;
      }
    }
    RewardMVVideoAdapter.notifyTemplateFailed(adapter, templateId, adapter.readyCampaigns, adapter.useTemplate);
    if (adapter.handleFailure(campaign, false, error, 2)) {
      return;
    }
    adapter.downloaded = false;
    if ((adapter.readyCampaigns != null) && (adapter.readyCampaigns.size() > 0) && (adapter.readyCampaigns.get(0) != null)) {
      try
      {
        RewardReporter.reportLoadEvent(adapter.readyCampaigns.get(0), adapter.context, "resource download failed: " + error.getMessage() + " is tpl: " + isTemplate, adapter.placementId, adapter.useTemplate, url, adapter.readyCampaigns.get(0).getRequestIdNotice(), System.currentTimeMillis() - adapter.loadStartTime);
      }
      catch (Exception e) {}
    }
    if (adapter.handler != null) {
      adapter.handler.removeMessages(5);
    }
    if ((adapter.listener != null) && (!adapter.failureNotified))
    {
      adapter.failureNotified = true;
      if ((adapter.readyCampaigns != null) && (adapter.readyCampaigns.size() > 0))
      {
        // The message is replaced with the fixed 3203 text only when readyCampaigns is non-empty;
        // otherwise the listener receives the original error message.
        error.setMessage("errorCode: 3203 errorMessage: tpl temp resource download failed");
        RewardReporter.reportLoadError(adapter.readyCampaigns.get(0), adapter.context, error, adapter.placementId, adapter.useTemplate, url, campaign.getRequestIdNotice());
      }
      adapter.listener.onLoadFailed(adapter.readyCampaigns, error.getMessage());
    }
  }
  
  @Override
  public final void onDownloadSuccess(String templateName, String templateId, String url, String extra)
  {
    try
    {
      RewardReporter.reportLoadEvent(campaign, adapter.context, "resource download success is tpl :" + isTemplate, adapter.placementId, adapter.useTemplate, url, campaign.getRequestIdNotice(), System.currentTimeMillis() - adapter.loadStartTime);
    }
    catch (Exception e) {}
    // downloaded is set even when no preload follows, for example when downloadRequested is false
    // or the handler is null.
    adapter.downloaded = true;
    // The check outside the lock avoids locking once a preload has started. The repeat inside the
    // lock stops two successes that both pass this check from each posting a preload.
    if ((adapter.downloadRequested) && (!adapter.preloadStarted) && (adapter.handler != null))
    {
      // only the first finished download starts the template preload
      synchronized (adapter.lock)
      {
        if (adapter.preloadStarted) {
          return;
        }
        adapter.preloadStarted = true;
      }
      adapter.handler.post(new PreloadTask(this, url, templateName, templateId));
    }
  }
}
