/*
 * Reports third-party click tracking on quick taps by watching touch events alongside the normal
 * click handler. The 300 ms test uses event times, so a long press released after 300 ms sends
 * nothing.
 */
package com.qb.llbx.listener;

import android.view.MotionEvent;
import android.view.View;

import com.qb.codelib.bean.AppInfo;
import com.qb.codelib.interfaces.IAd;
import com.qb.llbx.common.ADRecord;

/**
 * A tap (up within 300 ms of down) reports the ad's click URLs to the third party. Returns false,
 * so the view's click still runs.
 */
public class OnViewTouchListener implements View.OnTouchListener {

    private IAd ad;

    public OnViewTouchListener(IAd ad) {
        this.ad = ad;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP is checked, so a cancelled gesture, which ends with ACTION_CANCEL, sends
        // nothing.
        if (event.getAction() == MotionEvent.ACTION_UP && event.getEventTime() - event.getDownTime() < 300) {
            AppInfo info = ad.getAdAppInfo();
            if (info != null) {
                ADRecord.reportAdClickEventThirdApiPartner(info.getClickUrls());
            }
        }
        return false;
    }
}
