/*
 * Parses ad JSON into beans and decides which ads to show by checking installed apps. The package
 * manager's launch intent for an ad's packageName is the test both for hiding an ad and, in
 * ViewOm, for opening the app instead of a URL. The third-party parsers turn bad JSON into null,
 * while the AppInfo methods pass JSONException up to the caller.
 */
package com.qb.llbx.common;

import android.content.Context;
import android.content.Intent;

import com.qb.codelib.bean.AppInfo;
import com.qb.codelib.bean.OtherSDKInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class ADInfoHelper {

    /**
     * The ads that can be shown: an ad whose app is already installed is left out.
     */
    public static ArrayList<AppInfo> getCanShowAppInfoArray(Context context, JSONArray array) throws JSONException {
        ArrayList<AppInfo> infos = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            AppInfo info = new AppInfo(array.getJSONObject(i));
            // Keeps only ads whose app has no launch intent and preserves the server's order, so
            // getCanShowAppInfo picks the first such ad.
            if (getLaunchIntent(context, info) == null) {
                infos.add(info);
            }
        }
        return infos;
    }

    public static AppInfo getCanShowAppInfo(Context context, JSONArray array) throws JSONException {
        ArrayList<AppInfo> infos = getCanShowAppInfoArray(context, array);
        return infos.isEmpty() ? null : infos.get(0);
    }

    /**
     * The installed ad app's launch intent, null when it is not installed.
     */
    public static Intent getLaunchIntent(Context context, AppInfo info) {
        // An ad without a packageName, which AppInfo stores as an empty string, is treated as not
        // installed.
        if (info.getPackageName().isEmpty()) {
            return null;
        }
        return context.getPackageManager().getLaunchIntentForPackage(info.getPackageName());
    }

    public static ArrayList<OtherSDKInfo> getOtherSDKInfo(String json) {
        try {
            JSONArray array = new JSONArray(json);
            ArrayList<OtherSDKInfo> infos = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                infos.add(new OtherSDKInfo(array.getJSONObject(i)));
            }
            return infos;
        } catch (JSONException e) {
            return null;
        }
    }

    public static OtherSDKInfo getOtherSDKInfoEx(String json) {
        try {
            return new OtherSDKInfo(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }
}
