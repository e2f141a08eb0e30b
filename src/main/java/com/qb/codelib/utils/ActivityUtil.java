/*
 * Checks whether a context can still host UI: only a live Activity passes, so an application or
 * service context always gives false.
 */
package com.qb.codelib.utils;

import android.app.Activity;
import android.content.Context;

public class ActivityUtil {

    /**
     * The context is an Activity that is neither finishing nor destroyed.
     */
    public static boolean exists(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }
}
