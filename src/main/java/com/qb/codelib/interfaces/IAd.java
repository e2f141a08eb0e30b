/*
 * Contract for an ad position. OnViewTouchListener calls getAdAppInfo on it to find the ad whose
 * click URLs it reports, and a null answer means no report is sent.
 */
package com.qb.codelib.interfaces;

import android.content.Context;

import com.qb.codelib.bean.AppInfo;
import com.qb.codelib.bean.OtherSDKInfo;

/**
 * 广告位
 */
public interface IAd {

    void renderAdView(AppInfo info);

    AppInfo getAdAppInfo();

    int pageId();

    int adID();

    int requestType();

    void onResponseNextThirdSDK(OtherSDKInfo info);

    void onRequestNextThirdSDK(String thirdId);

    void responseFailed(String msg);

    Context context();

    void nextThird(String position_id);
}
