/*
 * Opens the activity class the host registered; a null class is only logged.
 * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity, such as an application context,
 * start it.
 */
package com.qb.llbx.common;

import android.content.Context;
import android.content.Intent;

import com.qb.logger.Logger;

public class OmAction {

    /**
     * Starts the host's find center activity.
     */
    public static void showFindCenter(Context context, Class<?> clazz) {
        if (clazz == null) {
            Logger.e("未设置发现中心入口 entranceActiviyClazz");
            return;
        }
        Intent intent = new Intent(context, clazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
