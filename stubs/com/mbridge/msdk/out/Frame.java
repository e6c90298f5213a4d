// Stands in for Mintegral's Frame (com.mbridge.msdk.out), a group of ads that a reward request
// hands on; only what RewardRequest uses.
package com.mbridge.msdk.out;

import org.json.JSONObject;

/**
 * One frame of a campaign unit, as its JSON.
 */
public class Frame {

    private final JSONObject json;

    public Frame(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}
