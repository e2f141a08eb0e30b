/*
 * Holds one third-party ad position read from JSON; a missing position_id becomes an empty string.
 */
package com.qb.codelib.bean;

import org.json.JSONObject;

/**
 * 第三方广告位
 */
public class OtherSDKInfo {

    private String position_id;

    public OtherSDKInfo(JSONObject json) {
        position_id = json.optString("position_id");
    }

    public String getPosition_id() {
        return position_id;
    }
}
