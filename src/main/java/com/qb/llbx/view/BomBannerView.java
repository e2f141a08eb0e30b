/*
 * Shows a bottom-of-screen popup banner for one ad that is loaded over the network and closed
 * after five seconds. showView hands a request to the thread pool, and the reply arrives as a
 * message on handlerInfo. The handler parses it, picks a showable AppInfo and calls fillLayout.
 * fillLayout records the show, opens the popup, binds the text, icon and click handling, then
 * starts a timer whose task posts message 123 back to the same handler to close the banner. The
 * handler also drives a chain of third-party position requests through codes -3, -4 and 10, and
 * dismiss clears both the timer and the current ad.
 */
package com.qb.llbx.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qb.codelib.bean.AppInfo;
import com.qb.codelib.bean.OtherSDKInfo;
import com.qb.codelib.interfaces.IAd;
import com.qb.codelib.utils.ActivityUtil;
import com.qb.codelib.utils.ImageDownloader;
import com.qb.codelib.utils.TextUtil;
import com.qb.codelib.view.XImageView;
import com.qb.codelib.view.XImageWrap;
import com.qb.llbx.common.ADInfoHelper;
import com.qb.llbx.common.ADRecord;
import com.qb.llbx.common.App;
import com.qb.llbx.common.IBomBannerView;
import com.qb.llbx.common.ViewOm;
import com.qb.llbx.listener.OnViewTouchListener;
import com.qb.llbx.sdk.OpSDK;
import com.qb.llbx.thread.SimpleRequestThread;
import com.qb.llbx.thread.ThreadPoolUtil;
import com.qb.logger.Logger;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * 底部Banner广告位
 */
public class BomBannerView extends PopupWindow implements IBomBannerView, IAd {
    /**
     * Builds the banner in code rather than inflating a layout. The icon sits on the left, the
     * title and description are stacked to its right, the close button is on the right, and a 1 px
     * divider runs across the top, all sized in dp through getSize.
     */
    public BomBannerView(Context context, Resources resources) {
        super(context);
        mContext = context;
        final float density = context.getResources().getDisplayMetrics().density;

        // Once the root is attached, its height is forced back to 61 dp, whatever layout params
        // the popup window gave it, so the content matches the fixed height set on the popup
        // below.
        rootView = new RelativeLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();

                getLayoutParams().height = getSize(density, 61);
            }
        };
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.setBackgroundColor(Color.WHITE);

        ivIcon = new XImageView(context);
        ivClose = new ImageView(context);
        tvTitle = new TextView(context);
        tvDesc = new TextView(context);
        tvDownload = new TextView(context);

        // These fixed ids let the RelativeLayout rules below place siblings relative to each
        // other, so they must stay distinct within rootView.
        ivIcon.setId(id_image_icon);
        ivClose.setId(id_image_close);
        tvTitle.setId(id_text_title);

        tvTitle.setTextSize(13.3f);
        tvTitle.setTextColor(0xff454545);
        tvDesc.setTextSize(9.3f);
        tvDesc.setTextColor(0xff8d8d8d);
        tvTitle.setMaxLines(1);
        tvDesc.setMaxLines(1);

        // At density 2.0 the icon is 82 × 82 px with an 18 px left margin; at density 2.75 the 41
        // dp side becomes 112 px, because getSize truncates 112.75.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getSize(density, 41), getSize(density, 41));
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.leftMargin = getSize(density, 9);
        rootView.addView(ivIcon, lp);

        View line = new View(mContext);
        line.setBackgroundColor(0xffc6c6c6);
        // The divider is added without position rules, so this 1 px line sits at the top-left of
        // the root and spans its width.
        rootView.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, 1);

        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_TOP, id_image_icon);
        lp.addRule(RelativeLayout.RIGHT_OF, id_image_icon);
        // RelativeLayout resolves LEFT_OF the close button across all children at layout time,
        // even though that button is added later. This keeps the one-line title between the icon
        // and the close button.
        lp.addRule(RelativeLayout.LEFT_OF, id_image_close);
        lp.leftMargin = getSize(density, 7);
        lp.topMargin = getSize(density, 4);
        rootView.addView(tvTitle, lp);

        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The description is placed under the title and aligned to its left edge, so moving the
        // title also moves the description.
        lp.addRule(RelativeLayout.BELOW, id_text_title);
        lp.addRule(RelativeLayout.ALIGN_LEFT, id_text_title);
        lp.addRule(RelativeLayout.LEFT_OF, id_image_close);
        lp.addRule(RelativeLayout.RIGHT_OF, id_image_icon);
        lp.topMargin = getSize(density, 2);
        rootView.addView(tvDesc, lp);

        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.rightMargin = getSize(density, 17);
        rootView.addView(ivClose, lp);

        ivIcon.setBackgroundDrawable(OpSDK.getDrawable("dm_icon_ball_one"));
        ivClose.setImageDrawable(OpSDK.getDrawable("dm_close_001"));
        tvDownload.setBackgroundDrawable(OpSDK.getDrawable("dm_press_button_applist"));

        // The popup is full width and a fixed 61 dp tall, and its enter and exit style is looked
        // up by name at runtime.
        setContentView(rootView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(getSize(density, 61));
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(App.getIdByName(context, "style", "dm_style_pop_bom"));
    }

    private RelativeLayout rootView;
    private XImageView ivIcon;
    private ImageView ivClose;
    private TextView tvTitle;
    private TextView tvDesc;
    private TextView tvDownload;

    private final static int id_image_icon = 1000;
    private final static int id_image_close = 1001;
    private final static int id_text_title = 1002;

    private Context mContext = null;
    private AppInfo mAdInfo = null;
    private Timer timer = null;

    private int currentOtherSDK = -1;
    private ArrayList<OtherSDKInfo> otherSDKInfos;

    /**
     * Alternative construction that inflates a layout and finds each child by resource name
     * through App.getIdByName, and the popup wraps its content height instead of using 61 dp.
     * Either constructor must fill all six view fields that fillLayout touches.
     */
    public BomBannerView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflate.inflate(App.getIdByName(context, "layout", "dm_banner_bom"), null);

        rootView = view.findViewById(App.getIdByName(context,
                "id", "dm_banner_bom_content"));
        ivIcon = view.findViewById(App.getIdByName(context,
                "id", "dm_banner_bom_img_icon"));
        ivClose = view.findViewById(App.getIdByName(context,
                "id", "dm_banner_bom_img_close"));
        tvTitle = view.findViewById(App.getIdByName(context,
                "id", "dm_banner_bom_txt_name"));
        tvDesc = view.findViewById(App.getIdByName(context,
                "id", "dm_banner_bom_txt_ms"));
        tvDownload = view.findViewById(App.getIdByName(context,
                "id", "dm_banner_bom_txt_download"));

        setContentView(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);//设置显示宽度
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);//设置显示高度
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(App.getIdByName(context, "style", "dm_style_pop_bom"));
    }

    @Override
    public void dismiss() {
        // Cancelling here stops a pending auto-close task after a manual close, a click or the
        // auto-close itself. Clearing mAdInfo makes getAdAppInfo return null once the banner is
        // gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        mAdInfo = null;
        super.dismiss();
    }

    public void showView() {
        // The page id 11 and request type 107 sent here match pageId() and requestType(). The
        // request runs on the thread pool, and its reply is delivered to handlerInfo on the thread
        // that created this view.
        Map<String, String> parameters = App
                .getUserBaseDeviceInfo(mContext, 11,
                        107);
        ThreadPoolUtil.doThread(new SimpleRequestThread(handlerInfo,
                parameters, mContext, 11));// 发送请求中间线程
    }

    public void onShow() {
        showView();
    }

    private void fillLayout(final AppInfo info) {
        // mAdInfo is assigned before the null check, so passing null also clears the previously
        // shown ad.
        mAdInfo = info;
        if (mAdInfo == null) return;

        // When ActivityUtil.exists reports the context gone, nothing is shown and the show is not
        // recorded either.
        if (!ActivityUtil.exists(mContext)) return;

        // The show is recorded and reported to the listed show URLs before the popup appears, once
        // per fillLayout call.
        ADRecord.appShow(mContext, info.getAppId(), "" + info.getAD_ID(),
                11, info.getLaunchstate(), info.getReqId());
        ADRecord.reportAdShowEventThirdApiPartner(info.getShowUrls());
        Logger.d("底部Banner广告位展示");
        showAtLocation(ivIcon, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // 图标
        ImageDownloader.imageDownloadEx(info.getIconUrl(), mContext,
                new ImageDownloader.AbstractOnImageDownload() {

                    @Override
                    public void onDownloadSuccess(XImageWrap xImageWrap, String currentImgUrl) {
                        if (xImageWrap == null) return;

                        // Image type 0 is set as a plain bitmap, and type 1 gets its GIF decoder
                        // and starts playing. Any other type, or a null result, leaves the
                        // placeholder drawable set in the constructor.
                        if (xImageWrap.getImgType() == 0) {
                            if (xImageWrap.getBitmap() != null) {
                                ivIcon.setImageBitmap(xImageWrap.getBitmap());
                            }
                        } else if (xImageWrap.getImgType() == 1) {
                            if (xImageWrap.getGifDecoder() != null) {
                                ivIcon.setGifDecoder(xImageWrap.getGifDecoder());
                                ivIcon.startAnimation();
                            }
                        }
                    }
                }, 200);
        // 标题
        tvTitle.setText(info.getApkName());
        // 描述
        tvDesc.setText(info.getAppMs());

        // 设置文字
        ViewOm.setTextViewText(mContext, tvDownload, info);

        // Partner type "0" wires up click handlers, and type "2" treats a short touch as a click.
        // Any other value gets neither, leaving only the close button and the timer.
        switch (info.getPartner_type()) {
            case "0":
                // The download button gets a listener only when ViewOm.setTextViewText left it
                // visible. Its click passes true to processClick, while a click anywhere else on
                // the root passes false.
                if (tvDownload.getVisibility() == View.VISIBLE) {
                    tvDownload.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Dismissing first clears mAdInfo, but the click still has the ad
                            // because it uses the captured info.
                            dismiss();
                            ViewOm.processClick(mContext, info, 11, true);
                        }
                    });
                }
                rootView.setOnTouchListener(new OnViewTouchListener(this));
                rootView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dismiss();
                        ViewOm.processClick(mContext, info, 11, false);
                    }
                });
                break;
            case "2":
                rootView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Only the up event is checked: a press counts as a tap when down-to-up
                        // took under 300 ms, so 120 ms closes the banner and records the click,
                        // while 450 ms does nothing. Because every event returns true, the root's
                        // own touch handling never runs, which is why the click is fired by hand
                        // with performClick.
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            long clickTime = motionEvent.getEventTime() - motionEvent.getDownTime();
                            if (clickTime < 300) {
                                if (rootView != null) {
                                    dismiss();
                                    ADRecord.appOnClick(mContext, info.getAppId(),
                                            info.getAD_ID(), 11, "3", info.getReqId());
                                    rootView.performClick();
                                }
                            }
                        }
                        return true;
                    }
                });
                break;
        }

        // The close button only dismisses the banner and records no click.
        ivClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 启动定时5秒自动关闭
        if (timer != null) timer.cancel();
        // Any earlier timer was cancelled just above, so a refill restarts the full five seconds
        // instead of letting an old timer close the new ad early. The timer is a daemon, so it
        // never keeps the process alive.
        timer = new Timer(true);
        TimerTask tt = new TimerTask() {

            @Override
            public void run() {
                // The task runs on the timer's own thread, so it only posts message 123 and leaves
                // the dismiss to handlerInfo's thread, where the views may be touched.
                handlerInfo.sendEmptyMessage(123);
            }
        };
        timer.schedule(tt, 5 * 1000);
    }

    /**
     * Asks handlerInfo, through code -4, to request an ad for this SDK's position id; the id
     * travels as msg.obj and is read back as the response string.
     */
    private void chooseOtherSdk(OtherSDKInfo otherSDKInfo) {
        Message msg = handlerInfo.obtainMessage(-4,
                otherSDKInfo.getPosition_id());
        msg.sendToTarget();
    }

    private Handler handlerInfo = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every case reads obj as a String, so each sender must put a String or null there.
            String response = (String) msg.obj;
            switch (msg.what) {
                case 1://请求成功
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        AppInfo appInfo = ADInfoHelper.getCanShowAppInfo(mContext,
                                jsonArray);
                        // When no entry in the reply can be shown, nothing is displayed and the
                        // response is dropped.
                        if (appInfo != null) {
                            appInfo.setPartner_type("0");
                            fillLayout(appInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case -3:
                    // 返回单个第三方SDK信息
                    if (!TextUtil.isNull(response)) {
                        // An empty response is skipped. A parsed info goes to chooseOtherSdk,
                        // which turns into a -4 request.
                        OtherSDKInfo otherSDKInfo = ADInfoHelper
                                .getOtherSDKInfoEx(response);
                        if (otherSDKInfo != null) {
                            chooseOtherSdk(otherSDKInfo);
                        }
                    }
                    break;

                case -4:
                    Map<String, String> parameters = App
                            .getUserBaseDeviceInfo(mContext, 11,
                                    107);
                    // Uses the same base parameters as showView plus the third-party position id;
                    // the reply again comes back to this handler.
                    parameters.put("thirdPositionId", response);
                    ThreadPoolUtil.doThread(new SimpleRequestThread(
                            handlerInfo, parameters, mContext, 11));// 发送请求中间线程
                    break;

                case 10:// 依次尝试下一个第三方SDK
                    // currentOtherSDK starts at -1, so the first message uses index 0. The list is
                    // parsed only from the first response and reused, so later responses are
                    // logged but not parsed. With three entries, the fourth message reaches index
                    // 3 and requests nothing further.
                    currentOtherSDK++;
                    Logger.d(response);
                    if (otherSDKInfos == null) {
                        otherSDKInfos = ADInfoHelper.getOtherSDKInfo(response);
                    }
                    if (otherSDKInfos != null
                            && otherSDKInfos.size() > currentOtherSDK) {
                        chooseOtherSdk(otherSDKInfos.get(currentOtherSDK));
                    }
                    break;

                case -1:
                    // Failures are only logged, with no retry or fallback.
                    Logger.e(msg.obj == null ? "请求数据失败" : msg.obj.toString());
                    break;

                // 定时自动关闭
                case 123:
                    // The message can arrive after a manual close or after the activity has ended,
                    // so the banner is dismissed only when the context still exists and the popup
                    // is showing. Any exception from dismiss is logged rather than thrown.
                    if (ActivityUtil
                            .exists(mContext)) {
                        if (isShowing()) {
                            try {
                                dismiss();
                            } catch (Exception e) {
                                Logger.d("BomBannerView 底部banner. e = " + e.toString());
                            }
                        }
                    }
                    break;

            }
        }
    };

    /**
     * Converts dp to px by truncation: density 3.0 with 61 dp gives 183 px, and density 1.5 with
     * 41 dp gives 61 px (61.5 cut down).
     */
    private int getSize(float density, int size) {
        return (int) (density * size);
    }

    @Override
    public AppInfo getAdAppInfo() {
        return mAdInfo;
    }

    @Override
    public void nextThird(String position_id) {

    }

    @Override
    public Context context() {
        return mContext;
    }

    /**
     * Constant page id, the same 11 used in every request and record call in this class.
     */
    @Override
    public int pageId() {
        return 11;
    }

    @Override
    public int adID() {
        return 14;
    }

    @Override
    public void onResponseNextThirdSDK(OtherSDKInfo otherSDKInfo) {

    }

    @Override
    public void onRequestNextThirdSDK(String currentChannel) {

    }

    @Override
    public void responseFailed(String error) {

    }

    public void dismissDelay(long time) {

    }

    /**
     * Matches the request type 107 sent in showView and in case -4.
     */
    @Override
    public int requestType() {
        return 107;
    }

    @Override
    public void renderAdView(AppInfo appInfo) {

    }

    public void onClose() {

    }

    /**
     * Constant version string reported for this banner.
     */
    public String getPluginVersion() {
        return "0.0.1";
    }
}
