/*
 * Runs on the main thread with a parsed unit and passes it to the request, or reports a failure
 * when there is no unit or the unit has no ads.
 */
package com.mbridge.msdk.reward.request;

import android.text.TextUtils;

import com.mbridge.msdk.foundation.entity.CampaignUnit;

final class ParsedUnitTask
  implements Runnable
{
  final ParseTask task;
  final CampaignUnit unit;
  
  ParsedUnitTask(ParseTask task, CampaignUnit unit)
  {
    this.task = task;
    this.unit = unit;
  }
  
  @Override
  public final void run()
  {
    if ((unit != null) && (unit.getAds() != null) && (unit.getAds().size() > 0))
    {
      task.request.onUnitLoaded(task.headers, unit);
      task.request.saveRequestTime(unit.getAds().size());
    }
    else
    {
      String message = null;
      if (unit != null) {
        message = unit.getMsg();
      }
      // The unit's msg is used unless it is empty, in which case the response's msg is used
      // instead; the code passed is the stored status, which is 1 on this path.
      String failMessage = TextUtils.isEmpty(message) ? task.data.optString("msg") : message;
      task.request.onFailed(task.status, failMessage, 2);
    }
  }
}
