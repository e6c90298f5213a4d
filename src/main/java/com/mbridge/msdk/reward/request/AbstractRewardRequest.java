/*
 * Narrows RewardRequest's three callbacks to two for subclasses. A loaded unit goes to
 * onCampaignUnit without its headers, and a failure goes to onFailure unchanged. Frame results are
 * dropped, because onFrames is final and empty.
 */
package com.mbridge.msdk.reward.request;

import com.mbridge.msdk.foundation.entity.CampaignUnit;
import com.mbridge.msdk.foundation.same.net.header.Header;
import com.mbridge.msdk.out.Frame;

import java.util.List;

public abstract class AbstractRewardRequest
  extends RewardRequest
{
  public AbstractRewardRequest() {}
  
  public abstract void onCampaignUnit(CampaignUnit unit);
  
  public abstract void onFailure(int code, String message, int reason);
  
  @Override
  public final void onFailed(int code, String message, int reason)
  {
    onFailure(code, message, reason);
  }
  
  @Override
  public final void onFrames(List<Frame> frames) {}
  
  @Override
  public final void onUnitLoaded(List<Header> headers, CampaignUnit unit)
  {
    onCampaignUnit(unit);
  }
}
