/*
 * Receives the outcome of a template preload started by a PreloadTask and turns it into the
 * adapter's final load result. All shared state is reached through task.callback.adapter: the
 * readyCampaigns and campaigns lists, the handler, the listener and the failureNotified and
 * successNotified flags, which the download callback that created the task also uses. Each path
 * logs a load event and cancels pending handler messages with code 5. It then calls the listener
 * at most once per flag, setting the flag before the call.
 */
package com.mbridge.msdk.reward.adapter;

import android.content.Context;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.entity.LoadError;
import com.mbridge.msdk.reward.report.RewardReporter;
import com.mbridge.msdk.videocommon.template.TemplateResource;

final class PreloadCallback
  implements RewardTemplateLoader.TemplatePreloadListener
{
  /**
   * Gives access to the download callback's campaign, isTemplate flag, position and adapter, and
   * to the path the preload was started with.
   */
  final PreloadTask task;
  
  PreloadCallback(PreloadTask task)
  {
    this.task = task;
  }
  
  @Override
  public final void onPreloadFailure(String unitId, String templateName, String templateId, String url, String extra, TemplateResource resource, LoadError error)
  {
    RewardMVVideoAdapter.notifyTemplateFailed(task.callback.adapter, templateId, task.callback.adapter.readyCampaigns, task.callback.adapter.useTemplate);
    // A true result from handleFailure ends handling here, so no event is reported, no message is
    // removed and the listener is not called.
    if (task.callback.adapter.handleFailure(task.callback.campaign, false, error, 2)) {
      return;
    }
    try
    {
      CampaignEx campaign = task.callback.campaign;
      Context context = task.callback.adapter.context;
      boolean isTemplate = task.callback.isTemplate;
      // The reported duration is the time since the adapter's loadStartTime: a load started at
      // 1000 ms that reaches here at 3500 ms reports 2500. The try block keeps a reporting
      // exception from stopping the notification steps below.
      RewardReporter.reportLoadEvent(campaign, context, "preload template failed is tpl :" + isTemplate + " " + error.getMessage(), task.callback.adapter.placementId, task.callback.adapter.useTemplate, task.path, task.callback.campaign.getRequestIdNotice(), System.currentTimeMillis() - task.callback.adapter.loadStartTime);
    }
    catch (Exception e) {}
    if (task.callback.adapter.handler != null) {
      task.callback.adapter.handler.removeMessages(5);
    }
    if ((task.callback.adapter.listener != null) && (!task.callback.adapter.failureNotified))
    {
      task.callback.adapter.failureNotified = true;
      if ((task.callback.adapter.readyCampaigns != null) && (task.callback.adapter.readyCampaigns.size() > 0))
      {
        // The message is prefixed, not replaced, and only when there is a ready campaign to attach
        // the report to; otherwise the listener gets the loader's own message.
        error.setMessage("errorCode: 3303 errorMessage: tpl temp preload failed: " + error.getMessage());
        RewardReporter.reportLoadError(task.callback.adapter.readyCampaigns.get(0), task.callback.adapter.context, error, task.callback.adapter.placementId, task.callback.adapter.useTemplate, url, task.callback.campaign.getRequestIdNotice());
      }
      task.callback.adapter.listener.onLoadFailed(task.callback.adapter.readyCampaigns, error.getMessage());
    }
  }
  
  @Override
  public final void onPreloadSuccess(String unitId, String templateName, String templateId, String url, String extra, TemplateResource resource)
  {
    try
    {
      CampaignEx campaign = task.callback.campaign;
      Context context = task.callback.adapter.context;
      boolean isTemplate = task.callback.isTemplate;
      RewardReporter.reportLoadEvent(campaign, context, "preload template success is tpl :" + isTemplate, task.callback.adapter.placementId, task.callback.adapter.useTemplate, task.path, task.callback.campaign.getRequestIdNotice(), System.currentTimeMillis() - task.callback.adapter.loadStartTime);
    }
    catch (Exception e) {}
    // A successful preload still ends as a failure unless checkTemplatesReady accepts the
    // adapter's campaigns for this callback's template flag and position.
    if (task.callback.adapter.checkTemplatesReady(task.callback.adapter.campaigns, task.callback.isTemplate, task.callback.position))
    {
      RewardMVVideoAdapter.notifyTemplateReady(task.callback.adapter, task.callback.adapter.placementId, task.callback.adapter.readyCampaigns, task.callback.adapter.templateInfo, task.callback.adapter.useTemplate);
      if (task.callback.adapter.handler != null) {
        task.callback.adapter.handler.removeMessages(5);
      }
      if ((task.callback.adapter.listener != null) && (!task.callback.adapter.successNotified))
      {
        task.callback.adapter.successNotified = true;
        // The success path hands the listener the full campaigns list, while both failure paths
        // pass readyCampaigns.
        task.callback.adapter.listener.onLoadSuccess(task.callback.adapter.campaigns);
      }
    }
    else
    {
      RewardMVVideoAdapter.notifyTemplateFailed(task.callback.adapter, templateId, task.callback.adapter.readyCampaigns, task.callback.adapter.useTemplate);
      if (task.callback.adapter.handler != null) {
        task.callback.adapter.handler.removeMessages(5);
      }
      if ((task.callback.adapter.listener != null) && (!task.callback.adapter.failureNotified))
      {
        task.callback.adapter.failureNotified = true;
        // A new LoadError with code 8 is built because the loader supplied no error on this path.
        LoadError error = new LoadError(8, "errorCode: 3505 errorMessage: tpl temp preload success but isReady false");
        if ((task.callback.adapter.readyCampaigns != null) && (task.callback.adapter.readyCampaigns.size() > 0)) {
          try
          {
            RewardReporter.reportLoadError(task.callback.adapter.readyCampaigns.get(0), task.callback.adapter.context, error, task.callback.adapter.placementId, task.callback.adapter.useTemplate, url, task.callback.campaign.getRequestIdNotice());
          }
          catch (Exception e) {}
        }
        task.callback.adapter.listener.onLoadFailed(task.callback.adapter.readyCampaigns, error.getMessage());
      }
    }
  }
}
