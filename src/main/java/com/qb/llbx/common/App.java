/*
 * Builds request parameters and looks up resources by name. The map carries the page, the ad
 * position, the host package, the device model and the OS release. getIdByName searches the host's
 * package for an id and returns 0 when the name is not found.
 */
package com.qb.llbx.common;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class App {

    /**
     * A new map for an ad request: the page, the ad position and the device's basic facts.
     */
    public static Map<String, String> getUserBaseDeviceInfo(Context context, int pageId, int showAdId) {
        Map<String, String> map = new HashMap<>();
        map.put("pageId", "" + pageId);
        map.put("show_ad_id", "" + showAdId);
        map.put("packageName", context.getPackageName());
        map.put("model", Build.MODEL);
        map.put("osVersion", Build.VERSION.RELEASE);
        return map;
    }

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
