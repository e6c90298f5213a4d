/*
 * Parses a successful ad response away from the calling thread and posts the resulting
 * CampaignUnit to the main handler as a ParsedUnitTask.
 */
package com.mbridge.msdk.reward.request;

import com.mbridge.msdk.foundation.entity.CampaignUnit;
import com.mbridge.msdk.foundation.same.thread.ThreadPools;

import java.util.List;

import org.json.JSONObject;

final class ParseTask
  implements Runnable
{
  final RewardRequest request;
  final String version;
  final JSONObject data;
  final List headers;
  final int status;
  
  ParseTask(RewardRequest request, String version, JSONObject data, List headers, int status)
  {
    this.request = request;
    this.version = version;
    this.data = data;
    this.headers = headers;
    this.status = status;
  }
  
  @Override
  public final void run()
  {
    // A version of exactly "v5" selects the V5 parser; any other or missing version uses the
    // default parser on the response's data object.
    CampaignUnit unit = "v5".equals(version)
        ? CampaignUnit.parseV5CampaignUnit(data.optJSONObject("data"), request.getUnitId())
        : CampaignUnit.parseCampaignUnit(data.optJSONObject("data"), request.getUnitId());
    ThreadPools.getMainHandler().post(new ParsedUnitTask(this, unit));
  }
}
