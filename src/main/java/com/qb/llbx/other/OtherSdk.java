/*
 * Passes the ad list straight to the listener as the same list object, synchronously on the
 * caller's thread, so ok has run before checkJDs returns.
 */
package com.qb.llbx.other;

import android.content.Context;

import com.qb.codelib.bean.AppInfo;

import java.util.ArrayList;

/**
 * Stand-in for the third-party (JD) ad check: no third-party SDK ships with this library, so there
 * is nothing to check and own ads go on to ok unchanged.
 */
public class OtherSdk {

    public interface TasksListener {
        void ok(ArrayList<AppInfo> qbResult);
    }

    public static void checkJDs(Context context, ArrayList<AppInfo> infos, TasksListener listener) {
        listener.ok(infos);
    }
}
