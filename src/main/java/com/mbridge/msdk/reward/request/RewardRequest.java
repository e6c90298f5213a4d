/*
 * Base network callback for reward ad requests that turns a JSON response into one of three
 * subclass calls: onUnitLoaded, onFrames or onFailed. The requestType field picks the path. Type 0
 * hands parsing to a ParseTask on the thread pool and later delivers on the main handler, while
 * type 1 parses inline and delivers frames. The reason passed to onFailed is 1 for request errors,
 * 2 for a bad status or an empty result, and 3 when the data_res_type header is "1".
 */
package com.mbridge.msdk.reward.request;

import android.text.TextUtils;

import com.mbridge.msdk.foundation.entity.CampaignUnit;
import com.mbridge.msdk.foundation.same.net.FileAdapter;
import com.mbridge.msdk.foundation.same.net.Response;
import com.mbridge.msdk.foundation.same.net.error.RequestError;
import com.mbridge.msdk.foundation.same.net.header.Header;
import com.mbridge.msdk.foundation.same.net.response.NetworkResponse;
import com.mbridge.msdk.foundation.same.net.util.RequestErrorUtil;
import com.mbridge.msdk.foundation.same.thread.ThreadPools;
import com.mbridge.msdk.foundation.tools.Logger;
import com.mbridge.msdk.out.Frame;

import java.util.List;

import org.json.JSONObject;

public abstract class RewardRequest
  extends FileAdapter<JSONObject>
{
  private static final String TAG = "c";
  private int requestType;
  private String unitId;
  
  public RewardRequest() {}
  
  String getUnitId()
  {
    return unitId;
  }
  
  /**
   * Scans every header and keeps the value of the last one named data_res_type. With
   * data_res_type=1 followed by data_res_type=0, the value kept is "0", so the reason is 2.
   */
  private void dispatchError(List<Header> headers, JSONObject result, int status)
  {
    String resType = "";
    if ((headers != null) && (headers.size() > 0)) {
      for (Header header : headers) {
        if (header != null)
        {
          String name = header.getName();
          if ((!TextUtils.isEmpty(name)) && (name.equals("data_res_type"))) {
            resType = header.getValue();
          }
        }
      }
    }
    // a data_res_type header of "1" reports the failure with reason 3
    if ((!TextUtils.isEmpty(resType)) && (resType.equals("1"))) {
      onFailed(status, result.optString("msg"), 3);
    } else {
      onFailed(status, result.optString("msg"), 2);
    }
  }
  
  public final void setUnitId(String unitId)
  {
    this.unitId = unitId;
  }
  
  public abstract void onFrames(List<Frame> frames);
  
  public abstract void onUnitLoaded(List<Header> headers, CampaignUnit unit);
  
  public abstract void onFailed(int code, String message, int reason);
  
  @Override
  public void onError(RequestError error)
  {
    Logger.error(TAG, "errorCode = " + error.errorCode);
    onFailed(error.errorCode, RequestErrorUtil.getMessage(error), 1);
  }
  
  @Override
  public void onPreExecute()
  {
    super.onPreExecute();
  }
  
  @Override
  public void onSuccess(Response<JSONObject> response)
  {
    super.onSuccess(response);
    // Even though super.onSuccess has run, a missing response or network response ends here with
    // no call to the subclass.
    if (response == null) {
      return;
    }
    NetworkResponse networkResponse = response.networkResponse;
    if (networkResponse == null) {
      return;
    }
    if (requestType == 0)
    {
      List<Header> headers = networkResponse.headers;
      JSONObject result = response.result;
      int status = result.optInt("status");
      if (1 == status)
      {
        // calcRequestTime is stamped as soon as the status is 1. saveRequestTime is called after
        // delivery, with the ad count on the ParseTask path or the frame count below.
        calcRequestTime(System.currentTimeMillis());
        String version = result.optString("version");
        ParseTask task = new ParseTask(this, version, result, headers, status);
        ThreadPools.getExecutor().execute(task);
        return;
      }
      dispatchError(headers, result, status);
      return;
    }
    if (requestType == 1)
    {
      List<Header> headers = networkResponse.headers;
      JSONObject result = response.result;
      int status = result.optInt("status");
      if (1 == status)
      {
        calcRequestTime(System.currentTimeMillis());
        CampaignUnit unit;
        if ("v5".equals(result.optString("version"))) {
          unit = CampaignUnit.parseV5CampaignUnit(result.optJSONObject("data"), unitId);
        } else {
          unit = CampaignUnit.parseCampaignUnit(result.optJSONObject("data"), unitId);
        }
        // The frames path succeeds only when the unit has at least one frame. Otherwise the unit's
        // msg, or the response's msg when that is empty, goes to onFailed with reason 2.
        if ((unit != null) && (unit.getListFrames() != null) && (unit.getListFrames().size() > 0))
        {
          List<Frame> frames = unit.getListFrames();
          onFrames(frames);
          saveRequestTime(frames.size());
          return;
        }
        String message = null;
        if (unit != null) {
          message = unit.getMsg();
        }
        onFailed(status, TextUtils.isEmpty(message) ? result.optString("msg") : message, 2);
        return;
      }
      dispatchError(headers, result, status);
    }
  }
}
