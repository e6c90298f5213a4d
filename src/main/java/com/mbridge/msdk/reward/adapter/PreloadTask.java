/*
 * Runnable, posted on the adapter's handler, that asks the shared template loader to preload one
 * template for the download callback's campaign. It passes a new PreloadCallback so that the
 * result comes back together with this task's path and callback.
 */
package com.mbridge.msdk.reward.adapter;

import com.mbridge.msdk.videocommon.download.AccessTokenManager;

final class PreloadTask
  implements Runnable
{
  final RewardDownloadCallback callback;
  final String path;
  final String tplName;
  final String tplId;
  
  PreloadTask(RewardDownloadCallback callback, String path, String tplName, String tplId)
  {
    this.callback = callback;
    this.path = path;
    this.tplName = tplName;
    this.tplId = tplId;
  }
  
  @Override
  public final void run()
  {
    // tplId fills two argument slots, and the access token is looked up by the campaign's CMPT
    // entry URL.
    RewardTemplateLoader.InstanceHolder.INSTANCE.load(callback.adapter.isPlayable, callback.adapter.handler, callback.adapter.closeable, callback.adapter.useTemplate, path, callback.campaign.getRequestIdNotice(), tplName, tplId, callback.campaign.getCMPTEntryUrl(), callback.adapter.adType, callback.campaign, callback.adapter.campaigns, AccessTokenManager.getInstance().get(callback.campaign.getCMPTEntryUrl()), tplId, callback.adapter.videoSetting, new PreloadCallback(this), false);
  }
}
