// Stands in for Mintegral's CampaignUnit, the parsed answer of an ad request; only the members
// that com.mbridge.msdk.reward.request uses.
package com.mbridge.msdk.foundation.entity;

import com.mbridge.msdk.out.Frame;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ads, frames and message of an answer's "data" object; each ad stays as its JSON.
 */
public class CampaignUnit {

    private final String unitId;
    private final String msg;
    private final List<JSONObject> ads = new ArrayList<>();
    private final List<Frame> listFrames = new ArrayList<>();

    private CampaignUnit(JSONObject data, String unitId) {
        this.unitId = unitId;
        this.msg = data.optString("msg", null);
        JSONArray adArray = data.optJSONArray("ads");
        for (int i = 0; adArray != null && i < adArray.length(); i++) {
            JSONObject ad = adArray.optJSONObject(i);
            if (ad != null) {
                ads.add(ad);
            }
        }
        JSONArray frameArray = data.optJSONArray("frames");
        for (int i = 0; frameArray != null && i < frameArray.length(); i++) {
            JSONObject frame = frameArray.optJSONObject(i);
            if (frame != null) {
                listFrames.add(new Frame(frame));
            }
        }
    }

    /** Null when there is no data object. */
    public static CampaignUnit parseCampaignUnit(JSONObject data, String unitId) {
        return data == null ? null : new CampaignUnit(data, unitId);
    }

    /** The v5 answer, read with the same keys. */
    public static CampaignUnit parseV5CampaignUnit(JSONObject data, String unitId) {
        return parseCampaignUnit(data, unitId);
    }

    public String getUnitId() {
        return unitId;
    }

    public List<JSONObject> getAds() {
        return ads;
    }

    public List<Frame> getListFrames() {
        return listFrames;
    }

    public String getMsg() {
        return msg;
    }
}
