/*
 * Sends ad events without blocking the caller. Own show and click events are posted as form fields
 * to the ad server's record path, and each partner tracking URL is fetched with a GET on the
 * shared pool. Failures are logged and dropped, with no retry and no result returned.
 */
package com.qb.llbx.common;

import android.content.Context;

import com.qb.llbx.thread.SimpleRequestThread;
import com.qb.llbx.thread.ThreadPoolUtil;
import com.qb.logger.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 广告上报: shows and clicks go to the ad server, tracking URLs to the third party, off the main
 * thread.
 */
public class ADRecord {

    public static void appShow(Context context, String appId, String adId, int pageId, String launchstate, String reqId) {
        record("show", appId, adId, pageId, launchstate, reqId);
    }

    public static void appOnClick(Context context, String appId, int adId, int pageId, String launchstate, String reqId) {
        // adId arrives here as an int, as AppInfo.getAD_ID returns it, and is turned into text so
        // that record can be shared with appShow.
        record("click", appId, "" + adId, pageId, launchstate, reqId);
    }

    private static void record(String kind, String appId, String adId, int pageId, String launchstate, String reqId) {
        // The map is filled on the caller's thread and only read by the worker afterwards.
        final Map<String, String> parameters = new HashMap<>();
        parameters.put("kind", kind);
        parameters.put("appId", appId);
        parameters.put("AD_ID", adId);
        parameters.put("pageId", "" + pageId);
        parameters.put("launchstate", launchstate);
        parameters.put("reqId", reqId);
        ThreadPoolUtil.doThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Catches every exception, so a failed report is logged and never propagates
                    // out of the pool thread.
                    SimpleRequestThread.post("record", parameters);
                } catch (Exception e) {
                    Logger.e("广告上报失败 " + e);
                }
            }
        });
    }

    public static void reportAdShowEventThirdApiPartner(String[] urls) {
        requestUrls(urls);
    }

    public static void reportAdClickEventThirdApiPartner(String[] urls) {
        requestUrls(urls);
    }

    private static void requestUrls(final String[] urls) {
        // A null array, which AppInfo gives when the JSON had no such key, sends nothing.
        if (urls == null) {
            return;
        }
        ThreadPoolUtil.doThread(new Runnable() {

            @Override
            public void run() {
                for (String url : urls) {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        // Asking for the response code is what sends the request; its value and
                        // the response body are ignored.
                        connection.getResponseCode();
                        connection.disconnect();
                    } catch (IOException e) {
                        Logger.e("第三方上报失败 " + url + " " + e);
                    }
                }
            }
        });
    }
}
