/*
 * Holds the SDK's process-wide state in static fields: the application context used to look up
 * resources by name, the ad server base URL that SimpleRequestThread puts before request paths,
 * and the host's find center activity. init must run before getId, getDrawable or any request,
 * since these read the fields it sets.
 */
package com.qb.llbx.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.qb.llbx.common.App;

/**
 * The SDK's entry: the host calls init once, before any view is created.
 */
public class OpSDK {

    /**
     * Set by the host: the activity that opens the find center.
     */
    public static Class<?> entranceActiviyClazz;

    private static Context context;

    private static String serverUrl;

    /**
     * @param serverUrl the ad server's address, ending in '/'
     */
    public static void init(Context context, String serverUrl) {
        // Storing the application context instead of the given activity avoids keeping a finished
        // activity alive through a static field.
        OpSDK.context = context.getApplicationContext();
        OpSDK.serverUrl = serverUrl;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static View getLayout(String name, Context context) {
        return LayoutInflater.from(context).inflate(getId(name, "layout"), null);
    }

    public static int getId(String name, String type) {
        return App.getIdByName(context, type, name);
    }

    public static Drawable getDrawable(String name) {
        return context.getDrawable(getId(name, "drawable"));
    }
}
