/*
 * Thin wrapper over android.util.Log with one fixed tag, so filtering on that tag shows all SDK
 * output.
 */
package com.qb.logger;

import android.util.Log;

/**
 * 日志输出，统一使用一个TAG
 */
public class Logger {

    private static final String TAG = "qb_llbx";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
