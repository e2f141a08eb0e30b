/*
 * Turns one ad's JSON object into a read-only record that the banner factory, the click binding
 * and the reporting code read through getters; only partner_type can be changed after
 * construction. Each field takes the value of the key with the same name, so a missing key gives
 * an empty string, 0 for AD_ID, or null for the two URL arrays.
 */
package com.qb.codelib.bean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一条广告，JSON的键就是字段名
 */
public class AppInfo {

    private String appId;
    private int AD_ID;
    private String launchstate;
    private String reqId;
    private String[] showUrls;
    private String[] clickUrls;
    private String partner_type;
    private String barPic;
    private String iconUrl;
    private String apkName;
    private String appMs;
    private String packageName;
    private String downloadUrl;
    private String linkUrl;

    /**
     * Uses the opt getters throughout, so a missing or mistyped key never throws. For example
     * {"AD_ID":"7"} gives 7, {} gives 0, and a showUrls value that isn't an array gives null.
     */
    public AppInfo(JSONObject json) {
        appId = json.optString("appId");
        AD_ID = json.optInt("AD_ID");
        launchstate = json.optString("launchstate");
        reqId = json.optString("reqId");
        showUrls = urls(json.optJSONArray("showUrls"));
        clickUrls = urls(json.optJSONArray("clickUrls"));
        partner_type = json.optString("partner_type");
        barPic = json.optString("barPic");
        iconUrl = json.optString("iconUrl");
        apkName = json.optString("apkName");
        appMs = json.optString("appMs");
        packageName = json.optString("packageName");
        downloadUrl = json.optString("downloadUrl");
        linkUrl = json.optString("linkUrl");
    }

    /**
     * Copies a JSON array into a String array of the same length, converting each element with
     * optString. A null array stays null, so ADRecord.requestUrls can skip the report altogether.
     */
    private static String[] urls(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] urls = new String[array.length()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = array.optString(i);
        }
        return urls;
    }

    public String getAppId() {
        return appId;
    }

    public int getAD_ID() {
        return AD_ID;
    }

    public String getLaunchstate() {
        return launchstate;
    }

    public String getReqId() {
        return reqId;
    }

    public String[] getShowUrls() {
        return showUrls;
    }

    public String[] getClickUrls() {
        return clickUrls;
    }

    public String getPartner_type() {
        return partner_type;
    }

    public void setPartner_type(String partner_type) {
        this.partner_type = partner_type;
    }

    public String getBarPic() {
        return barPic;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Returns the same value as getIconUrl.
     */
    public String getAppIconUrl() {
        return iconUrl;
    }

    public String getApkName() {
        return apkName;
    }

    public String getAppMs() {
        return appMs;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
