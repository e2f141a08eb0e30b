/*
 * Wires ad clicks to views. Every path ends in open, which launches the installed app or views the
 * ad's URL, and processClick first reports the click to the ad server. setBaseView lets callers
 * share an AtomicBoolean so that a click is reported only once across views or taps, while
 * setTextView reports every tap.
 */
package com.qb.llbx.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.qb.codelib.bean.AppInfo;
import com.qb.codelib.utils.TextUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Binds an ad's clicks to its views.
 */
public class ViewOm {

    /**
     * A click on the view reports the click once per flag and opens the ad.
     */
    public static void setBaseView(final Context context, View view, final AppInfo info, final int pageId,
                                   final AtomicBoolean clickUploaded) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // compareAndSet lets only the first click report, even when the clicks come from
                // different views or threads sharing the flag; later clicks just open the ad.
                if (clickUploaded.compareAndSet(false, true)) {
                    processClick(context, info, pageId, false);
                } else {
                    open(context, info, false);
                }
            }
        });
    }

    public static void setTextView(final Context context, TextView textView, final AppInfo info, final int pageId) {
        setTextViewText(context, textView, info);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                processClick(context, info, pageId, true);
            }
        });
    }

    public static void setTextViewText(Context context, TextView textView, AppInfo info) {
        // Uses the same launch-intent test as open, so the label matches what a tap will do.
        textView.setText(ADInfoHelper.getLaunchIntent(context, info) != null ? "打开" : "下载");
    }

    /**
     * Reports the click and opens the ad.
     */
    public static void processClick(Context context, AppInfo info, int pageId, boolean download) {
        ADRecord.appOnClick(context, info.getAppId(), info.getAD_ID(), pageId, info.getLaunchstate(), info.getReqId());
        open(context, info, download);
    }

    /**
     * The installed app is launched; else the download button opens downloadUrl, the body linkUrl
     * when it has one.
     */
    private static void open(Context context, AppInfo info, boolean download) {
        Intent intent = ADInfoHelper.getLaunchIntent(context, info);
        if (intent == null) {
            // download forces downloadUrl; otherwise a blank linkUrl falls back to downloadUrl, so
            // a body click with linkUrl "" opens downloadUrl too.
            String url = download || TextUtil.isNull(info.getLinkUrl()) ? info.getDownloadUrl() : info.getLinkUrl();
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        // This flag is needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
