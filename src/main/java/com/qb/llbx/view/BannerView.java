/*
 * Shows a deprecated banner ad that fetches its own ad list as soon as it is built. Each
 * constructor stores the type and context and calls init, whose background request answers on
 * handler_info. A list response is filtered by ADInfoHelper and OtherSdk.checkJDs, then handed to
 * fillLayout, which builds an icon, image-and-text or basic layout by type. Third-party position
 * responses loop back through chooseOtherSdk, which re-sends the request with a thirdPositionId.
 * The basic layout rotates through several ads with a posted Runnable and a Handler that share the
 * timenum and indexnum fields, and the static canShow only tells a callback whether any ad is
 * available.
 */
package com.qb.llbx.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qb.codelib.bean.AppInfo;
import com.qb.codelib.bean.OtherSDKInfo;
import com.qb.codelib.interfaces.IAd;
import com.qb.codelib.utils.ImageDownloader;
import com.qb.codelib.utils.TextUtil;
import com.qb.codelib.view.XImageView;
import com.qb.codelib.view.XImageWrap;
import com.qb.host.listen.CanShowCallback;
import com.qb.llbx.common.ADInfoHelper;
import com.qb.llbx.common.ADRecord;
import com.qb.llbx.common.App;
import com.qb.llbx.common.ViewOm;
import com.qb.llbx.factory.AdViewFactory;
import com.qb.llbx.factory.BannerViewFactory;
import com.qb.llbx.listener.OnViewTouchListener;
import com.qb.llbx.other.OtherSdk;
import com.qb.llbx.sdk.OpSDK;
import com.qb.llbx.thread.SimpleRequestThread;
import com.qb.llbx.thread.ThreadPoolUtil;
import com.qb.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * An IAd whose getAdAppInfo, pageId and adID answer from the info and type fields; each
 * OnViewTouchListener it creates receives this view.
 */
@Deprecated
public class BannerView extends FrameLayout implements IAd {

    /**
     * Inflation constructor: android:tag from the XML, already applied by the View constructor,
     * selects the banner type when TextUtil.notNull accepts it, otherwise the default type stays.
     */
    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        String xmlType = (String) this.getTag();
        if (TextUtil.notNull(xmlType)) {
            this.type = xmlType;
        }
        init();
    }

    /**
     * Inflation constructor with a style attribute; reads the type from the tag and starts loading
     * the same way as the two-argument form.
     */
    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        this.context = context;

        String xmlType = (String) this.getTag();
        if (TextUtil.notNull(xmlType)) {
            this.type = xmlType;
        }
        init();
    }

    /**
     * Type keys compared by the switches below; only BASIC, ICON and TWHP get request parameters
     * and a layout, while all seven have a page id in resolvePageIDByType.
     */
    public static final String TYPE_FULL_IMG_VIEW = "TYPE_FULL_IMG_VIEW";

    public static final String TYPE_WHITE_VIEW = "TYPE_WHITE_VIEW";

    public static final String TYPE_BASIC_VIEW = "TYPE_BASIC_VIEW";

    public static final String TYPE_ICON_VIEW = "TYPE_ICON_VIEW";

    public static final String TYPE_TWHP_VIEW = "TYPE_TWHP_VIEW";

    public static final String TYPE_BULE_VIEW = "TYPE_BULE_VIEW";

    /**
     * This default has no case in createParameters or fillLayout, so a banner left with it never
     * builds a layout.
     */
    private String type = TYPE_BULE_VIEW;

    /**
     * Mapped to page 103 by resolvePageIDByType, with no request parameters or layout of its own.
     */
    public static final String TYPE_DOUBLE_VIEW = "TYPE_DOUBLE_VIEW";

    /**
     * Passed to the factory as bmpRoundCorner for the icon and image-and-text layouts;
     * setBasicView declares a local flag that shadows it.
     */
    private boolean flag = false;

    /**
     * Corner size handed to roundCornerPixels; stays 0 unless the four-argument constructor sets
     * it.
     */
    private int pixels;

    /**
     * Index into otherSDKInfos; starts at -1 so the first what-10 message selects entry 0, the
     * second entry 1, and so on.
     */
    private int currentOtherSDK = -1;

    /**
     * Parsed from the first what-10 response only; later what-10 messages reuse this list and just
     * advance the index.
     */
    private ArrayList<OtherSDKInfo> otherSDKInfos;

    /**
     * First ad of the last list given to fillLayout; null until a list arrives.
     */
    private AppInfo info = null;

    private Context context;

    /**
     * The one flag handed to every ViewOm.setBaseView call from this banner, so all ads it rotates
     * through share the same value.
     */
    private AtomicBoolean adViewClickedUploaded = new AtomicBoolean(false);

    /**
     * Asks the server on a pool thread whether any ad can be shown and calls cb with true only
     * when at least one ad survives both filters; a failed request or unparsable JSON gives false.
     * The no-argument Handler binds to the calling thread's Looper, so this must be called from a
     * thread that has one, normally the main thread.
     */
    public static void canShow(Context context, final CanShowCallback cb) {
        Handler handler = new Handler() {
            public void handleMessage(Message message) {
                switch (message.what) {
                    // SimpleRequestThread reports failure as what -1, with an optional message in
                    // obj.
                    case -1:
                        Logger.e((message.obj == null ? "请求数据失败" : message.obj.toString()));
                        if (cb != null) {
                            cb.canShow(false);
                        }
                        break;
                    // Success is what 1, with the response body, a JSON array string, in obj.
                    case 1:
                        String response = (String) message.obj;
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            ArrayList<AppInfo> infos = ADInfoHelper.getCanShowAppInfoArray(context, jsonArray);
                            // checkJDs narrows the list again and answers through
                            // TasksListener.ok; an empty or null result means no ad.
                            OtherSdk.checkJDs(context, infos,
                                    new OtherSdk.TasksListener() {

                                        @Override
                                        public void ok(ArrayList<AppInfo> qbResult) {
                                            if (qbResult != null && qbResult.size() > 0) {
                                                if (cb != null) {
                                                    cb.canShow(true);
                                                }
                                            } else {
                                                if (cb != null) {
                                                    cb.canShow(false);
                                                }
                                            }
                                        }
                                    });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (cb != null) {
                                cb.canShow(false);
                            }
                        }

                        break;
                    default:
                        break;
                }
            }
        };
        // -1111 and -2222 fill the page-id and ad-id slots of the device-info map.
        Map<String, String> objLoadMap = App.getUserBaseDeviceInfo(context, -1111, -2222);
        ThreadPoolUtil.doThread(new SimpleRequestThread(handler, objLoadMap, context));
    }

    /**
     * Programmatic constructor; a type outside BASIC, ICON and TWHP still sends a request but
     * builds no layout.
     */
    public BannerView(Context context, String type) {
        super(context);
        this.type = type;
        this.context = context;
        init();
    }

    /**
     * Also sets the rounded-corner options used by the icon and image-and-text layouts.
     */
    public BannerView(Context context, String type, boolean flag, int pixels) {
        super(context);
        this.type = type;
        this.flag = flag;
        this.context = context;
        this.pixels = pixels;
        init();
    }

    /**
     * Sends the ad request at once; the answer arrives on handler_info, which is bound to the
     * thread that built this view. Each further call sends another request, and a successful
     * answer can add another child layout.
     */
    public void init() {
        Map<String, String> map = createParameters(type, context);
        ThreadPoolUtil.doThread(new SimpleRequestThread(handler_info, map,
                context, 116));
    }

    /**
     * Maps the type to the id returned by adID(): 26, 27 or 28 for basic, icon and image-and-text,
     * otherwise 15, including for an empty type.
     */
    private int resolveShowAdID(String type) {
        if (TextUtils.isEmpty(type)) return 15;
        switch (type) {
            case BannerView.TYPE_BASIC_VIEW:
                return 26;
            case BannerView.TYPE_ICON_VIEW:
                return 27;
            case BannerView.TYPE_TWHP_VIEW:
                return 28;
            default:
                return 15;

        }
    }

    /**
     * Builds the request map from device info plus a page id and ad id, e.g. TYPE_ICON_VIEW gives
     * page 105 and ad 197; any other type sends page 0 and ad -2222. A null type throws, since a
     * string switch dereferences its argument.
     */
    private Map<String, String> createParameters(String type, Context context) {
        int pageID = 0;
        int show_ad_id = -2222;
        switch (type) {
            case TYPE_BASIC_VIEW:
                pageID = 116;
                show_ad_id = 198;
                break;
            case TYPE_ICON_VIEW:
                pageID = 105;
                show_ad_id = 197;
                break;
            case TYPE_TWHP_VIEW:
                pageID = 104;
                show_ad_id = 199;
                break;
        }
        return App.getUserBaseDeviceInfo(context, pageID, show_ad_id);
    }

    /**
     * Called once a rotated ad's bar image is set: records the display with page 116, fires the
     * partner show URLs, then for partner type 0 attaches click tracking to the view. A null
     * argument skips everything, including the report.
     */
    private void imageDownloadedRotatedAd(AppInfo appInfo, View imageView) {
        if (appInfo == null || imageView == null) {
            return;
        }

        // demo上报-广告显示
        ADRecord.appShow(context, appInfo.getAppId(), "" + appInfo.getAD_ID(), 116, appInfo.getLaunchstate(), appInfo.getReqId());
        ADRecord.reportAdShowEventThirdApiPartner(appInfo.getShowUrls());
        if ("0".equals(appInfo.getPartner_type())) {
            imageView.setOnTouchListener(new OnViewTouchListener(BannerView.this));
            ViewOm.setBaseView(context, imageView, appInfo, 116, adViewClickedUploaded);
        }
    }

    /**
     * Inflates the basic layout and wires its close button and rotation timer, but adds it to this
     * banner only after the first ad's bar image downloads. The first ad is read at indexnum, so a
     * later call resumes where rotation stopped. The list must be non-empty, since infos.get(0)
     * runs first.
     */
    private View setBasicView(final ArrayList<AppInfo> infos) {
        View localView = OpSDK.getLayout("dm_banner_view_basic", context);
        final XImageView icon = localView.findViewById(OpSDK.getId("dm_banner_bom_img_icon", "id"));
        icon.setBackgroundDrawable(OpSDK.getDrawable("dm_icon_ball_one"));

        // Partner type 3 hides the ad label, keeping its space in the layout because INVISIBLE is
        // used rather than GONE.
        if ("3".equals(infos.get(0).getPartner_type())) {
            View none_txt_view = localView.findViewById(OpSDK.getId("dm_banner_basic_ad_text", "id"));
            none_txt_view.setVisibility(View.INVISIBLE);
        }

        final TextView name = localView.findViewById(OpSDK.getId("dm_banner_bom_txt_name", "id"));
        final TextView ms = localView.findViewById(OpSDK.getId("dm_banner_bom_txt_ms", "id"));
        final TextView download = localView.findViewById(OpSDK.getId("dm_banner_bom_txt_go", "id"));
        download.setBackgroundDrawable(OpSDK.getDrawable("dm_press_button_qing"));
        final ImageView close = localView.findViewById(OpSDK
                .getId("dm_banner_bom_img_close", "id"));
        close.setImageDrawable(OpSDK.getDrawable("dm_close_002"));

        final TextView time = localView.findViewById(OpSDK.getId("dm_banner_bom_time", "id"));
        // Closing hides the layout and removes every child of this banner.
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                localView.setVisibility(View.GONE);
                removeAllViews();
            }
        });

        final RelativeLayout re_main = localView
                .findViewById(OpSDK.getId("dm_banner_bom_re_main", "id"));

        final XImageView bar = localView.findViewById(OpSDK
                .getId("dm_banner_bom_img_bar", "id"));
        bar.setBackgroundDrawable(OpSDK.getDrawable("dm_bg_banner"));

        // The first ad shown; this local flag chooses between the bar image and the icon-and-text
        // row.
        final AppInfo infospecial = infos.get(indexnum);
        boolean flag = !TextUtil.isNull(infospecial.getBarPic());

        // counts down each second; at 0 switches to the next ad in the list
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.what carries the seconds left and is written straight into the timer label.
                time.setText(msg.what + "s");
                if (msg.what == 0) {
                    // Advance with wrap-around: with 3 ads the index goes 0, 1, 2, 0.
                    indexnum++;
                    if (indexnum >= infos.size()) {
                        indexnum = 0;
                    }

                    final AppInfo info = infos.get(indexnum);
                    boolean flag = !TextUtil.isNull(info.getBarPic());
                    Logger.d("ffflag" + flag);
                    // A new ad with a bar image swaps the row for the bar; its display is reported
                    // only after the image has loaded.
                    if (flag) {// 有大广告，显示大图
                        bar.setVisibility(VISIBLE);
                        re_main.setVisibility(GONE);
                        ImageDownloader
                                .imageDownloadEx(info.getBarPic(), context,
                                        new ImageDownloader.AbstractOnImageDownload() {

                                            @Override
                                            public void onDownloadSuccess(
                                                    XImageWrap xImageWrap, String url) {
                                                if (xImageWrap != null) {
                                                    if (xImageWrap.getImgType() == 0) {// bitmap
                                                        if (xImageWrap.getBitmap() != null) {
                                                            bar.setImageBitmap(xImageWrap.getBitmap());
                                                            imageDownloadedRotatedAd(info, localView);
                                                        }
                                                    } else if (xImageWrap.getImgType() == 1) {// gif
                                                        if (xImageWrap.getGifDecoder() != null) {
                                                            bar.setGifDecoder(xImageWrap.getGifDecoder());
                                                            bar.startAnimation();
                                                            imageDownloadedRotatedAd(info, localView);
                                                        }
                                                    }
                                                }
                                            }
                                        }, 600);
                    } else {
                        // Without a bar image the icon-and-text row is filled, and the display is
                        // reported at once, before the icon finishes loading.
                        bar.setVisibility(View.GONE);
                        re_main.setVisibility(View.VISIBLE);
                        ImageDownloader
                                .imageDownloadEx(info.getAppIconUrl(), context,
                                        new ImageDownloader.AbstractOnImageDownload() {

                                            @Override
                                            public void onDownloadSuccess(
                                                    XImageWrap xImageWrap, String url) {
                                                if (xImageWrap != null) {
                                                    if (xImageWrap.getImgType() == 0) {// bitmap
                                                        if (xImageWrap.getBitmap() != null) {
                                                            icon.setImageBitmap(xImageWrap.getBitmap());
                                                        }
                                                    } else if (xImageWrap.getImgType() == 1) {// gif
                                                        if (xImageWrap.getGifDecoder() != null) {
                                                            icon.setGifDecoder(xImageWrap.getGifDecoder());
                                                            icon.startAnimation();
                                                        }
                                                    }
                                                }
                                            }
                                        }, 200);
                        name.setText(info.getApkName());
                        ms.setText(info.getAppMs());
                        ViewOm.setTextView(context, download, info,
                                116);
                        // demo上报-广告显示
                        ADRecord.appShow(context, info.getAppId(), "" + info.getAD_ID(), 116, info.getLaunchstate(), info.getReqId());
                        ADRecord.reportAdShowEventThirdApiPartner(info.getShowUrls());
                        if ("0".equals(info.getPartner_type())) {
                            // On this path the touch listener is attached only when the ad has
                            // click URLs, while setBaseView is called either way.
                            if (info.getClickUrls() != null && info.getClickUrls().length > 0) {
                                localView.setOnTouchListener(new OnViewTouchListener(BannerView.this));
                            }
                            ViewOm.setBaseView(context, localView, info, 116,
                                    adViewClickedUploaded);
                        }
                    }
                }

                super.handleMessage(msg);
            }

        };
        // Sends the current count and steps it down, wrapping -1 back to 10: the label reads 10
        // down to 0, so the ad changes once every 11 ticks, about every 11 seconds.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(timenum);
                timenum--;
                if (timenum == -1) {
                    timenum = 10;
                }

                // Reposts itself every 1000 ms through localView, so the loop waits while the
                // banner is closed or detached from its window and goes on when it is attached.
                localView.postDelayed(this, 1000);
            }
        };

        // Only a successful bar-image download with a usable image attaches the layout and starts
        // rotation; otherwise the layout is never added.
        if (flag) {// 有大广告，显示大图
            bar.setVisibility(VISIBLE);
            re_main.setVisibility(GONE);
            ImageDownloader.imageDownloadEx(infospecial.getBarPic(), context,
                    new ImageDownloader.AbstractOnImageDownload() {

                        @Override
                        public void onDownloadSuccess(XImageWrap xImageWrap, String url) {
                            if (xImageWrap != null) {
                                if (xImageWrap.getImgType() == 0) {// bitmap
                                    if (xImageWrap.getBitmap() != null) {
                                        bar.setImageBitmap(xImageWrap.getBitmap());
                                        imageDownloadedInsetBasicView(infos, localView, handler, runnable,
                                                infospecial, time);
                                    }
                                } else if (xImageWrap.getImgType() == 1) {// gif
                                    if (xImageWrap.getGifDecoder() != null) {
                                        bar.setGifDecoder(xImageWrap.getGifDecoder());
                                        bar.startAnimation();
                                        imageDownloadedInsetBasicView(infos, localView, handler, runnable,
                                                infospecial, time);
                                    }
                                }
                            }
                        }
                    }, 600);
        } else {
            // With no bar image for the first ad, the banner clears and hides itself, and the
            // returned view stays detached.
            Logger.e("Base广告位的大图元素链接地址为空，不显示");
            removeAllViews();
            setVisibility(View.GONE);
        }
        return localView;
    }

    /**
     * Attaches the basic layout, starts rotation when there are two or more ads or hides the timer
     * otherwise, then reports the first ad's display with page 116 and sets up clicks by partner
     * type. Partner types other than 0 and 2 get no touch listener.
     */
    private void imageDownloadedInsetBasicView(List<AppInfo> infos, View localView, Handler handler, Runnable runnable, AppInfo infospecial,
                                               View time) {

        addView(localView);

        if (infos.size() > 1) {
            // Removing before posting keeps a single copy of the loop running if this is reached
            // twice.
            localView.removeCallbacks(runnable);
            localView.post(runnable);///每秒执行一次runnable。
        } else {
            time.setVisibility(GONE);
        }
        // demo上报-广告显示
        ADRecord.appShow(context, infospecial.getAppId(), "" + infospecial.getAD_ID(),
                116, infospecial.getLaunchstate(), infospecial.getReqId());
        ADRecord.reportAdShowEventThirdApiPartner(infospecial.getShowUrls());

        String partner_type = infospecial.getPartner_type();
        switch (partner_type) {
            case "0":
                localView.setOnTouchListener(new OnViewTouchListener(
                        BannerView.this));
                ViewOm.setBaseView(context, localView, infospecial, 116,
                        adViewClickedUploaded);

                break;
            // Partner type 2 records the click itself and returns true, consuming every touch
            // event on the layout.
            case "2":
                localView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // a short tap (under 300 ms) counts as a click
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            long clickTime = event.getEventTime() - event.getDownTime();
                            if (clickTime < 300) {
                                if (localView != null) {

                                    ADRecord.appOnClick(context, infospecial.getAppId(),
                                            infospecial.getAD_ID(), 116, "3", infospecial.getReqId());
                                    // Fires the layout's own click handling after the click has
                                    // been recorded.
                                    localView.performClick();
                                }
                            }
                        }
                        return true;
                    }
                });
                break;
        }
    }

    /**
     * Countdown shared by the rotation Runnable, which writes it, and the rotation Handler, which
     * receives it as msg.what; starts at 10.
     */
    private int timenum = 10;
    /**
     * Index of the ad the basic layout shows; setBasicView also reads it for its first ad.
     */
    private int indexnum = 0;
    /**
     * Receives each response to this banner's requests, from init and from the what -4 re-request.
     * Codes: 1 an ad list, -1 a failure, 10 and -3 third-party position data, -4 a position id to
     * request with.
     */
    private Handler handler_info = new Handler() {
        public void handleMessage(final Message msg) {
            String response = (String) msg.obj;
            Logger.d("msg.obj == " + response);
            switch (msg.what) {
                case 10:
                    // Moves to the next third-party position before reading it, so repeated
                    // what-10 messages walk the list once and then do nothing.
                    currentOtherSDK++;
                    resolvePageIDByType(type);
                    if (otherSDKInfos == null) {
                        otherSDKInfos = ADInfoHelper.getOtherSDKInfo(response);
                    }
                    if (otherSDKInfos != null && otherSDKInfos.size() > currentOtherSDK) {
                        OtherSDKInfo oInfo = otherSDKInfos.get(currentOtherSDK);
                        chooseOtherSdk(oInfo);
                    }
                    break;
                // Re-requests with the given position id added as thirdPositionId; the answer
                // comes back to this same handler.
                case -4:
                    Map<String, String> objLoadMap = createParameters(
                            type, context);
                    objLoadMap.put("thirdPositionId", response);
                    ThreadPoolUtil.doThread(new SimpleRequestThread(handler_info, objLoadMap,
                            context, 116));
                    break;
                // A single third-party position, used directly without touching otherSDKInfos or
                // the index.
                case -3:
                    if (!TextUtil.isNull(response)) {
                        resolvePageIDByType(type);
                        OtherSDKInfo oInfo = ADInfoHelper
                                .getOtherSDKInfoEx(response);
                        if (oInfo != null) {
                            chooseOtherSdk(oInfo);
                        }
                    }
                    break;
                case -1:
                    Logger.e((msg.obj == null ? "请求数据失败" : msg.obj
                            .toString()));
                    break;
                // Failures here are only logged; the banner stays empty.
                case 1:
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        ArrayList<AppInfo> infos = ADInfoHelper
                                .getCanShowAppInfoArray(context, jsonArray);
                        Logger.d("debug type-->" + type);
                        OtherSdk.checkJDs(context, infos,
                                new OtherSdk.TasksListener() {

                                    @Override
                                    public void ok(ArrayList<AppInfo> qbResult) {
                                        if (qbResult != null && qbResult.size() > 0) {
                                            int item = qbResult.size();
                                            for (int i = 0; i < item; i++) {
                                                // Every ad passed on is set to partner type 0, so
                                                // the layouts take their type-0 click tracking.
                                                qbResult.get(i).setPartner_type("0");
                                            }
                                            fillLayout(qbResult);
                                        }

                                    }
                                });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Maps each TYPE_ constant to its page id, e.g. TYPE_DOUBLE_VIEW to 103; an empty or unknown
     * type gives -1. pageId() returns this value.
     */
    private int resolvePageIDByType(String type) {
        if (TextUtil.isNull(type)) return -1;
        switch (type) {
            case BannerView.TYPE_BULE_VIEW:
                return 10;
            case BannerView.TYPE_WHITE_VIEW:
                return 101;
            case BannerView.TYPE_FULL_IMG_VIEW:
                return 102;
            case BannerView.TYPE_DOUBLE_VIEW:
                return 103;
            case BannerView.TYPE_TWHP_VIEW:
                return 104;
            case BannerView.TYPE_ICON_VIEW:
                return 105;
            case BannerView.TYPE_BASIC_VIEW:
                return 116;
            default:
                return -1;
        }
    }

    /**
     * Keeps the first ad in info and builds the layout for the type: the icon and image-and-text
     * views come from the banner factory with adType 2 and 3 and show only that first ad, while
     * the basic view gets the whole list for rotation. Returns null if the factory lookup fails.
     */
    private View fillLayout(ArrayList<AppInfo> infos) {
        View view = null;
        info = infos.get(0);
        BannerViewFactory factory = (BannerViewFactory) AdViewFactory.createAdViewFactory("QB_Banner_View");
        if (factory == null) return null;
        switch (type) {

            case TYPE_ICON_VIEW:
                view = factory.context(context)
                        .adDataInfo(info).adType(2)
                        .bmpRoundCorner(flag)
                        .roundCornerPixels(pixels)
                        .createView();

                setIconBannerView(info, view);
                break;
            case TYPE_TWHP_VIEW:
                view = factory.context(context)
                        .adDataInfo(info).adType(3)
                        .bmpRoundCorner(flag)
                        .roundCornerPixels(pixels)
                        .createView();

                setTWHPView(info, view);
                break;
            case TYPE_BASIC_VIEW:
                view = setBasicView(infos);
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * Adds the icon view, reports its display with page 105 and wires clicks by partner type as
     * the basic layout does. measure(0, 0) passes MeasureSpec 0, which is UNSPECIFIED with size 0,
     * so the children are measured without a size limit.
     */
    private void setIconBannerView(AppInfo info, View view) {
        if (view == null) return;
        addView(view);
        measure(0, 0);
        // demo上报-广告显示
        ADRecord.appShow(context, info.getAppId(), "" + info.getAD_ID(), 105, info.getLaunchstate(), info.getReqId());
        ADRecord.reportAdShowEventThirdApiPartner(info.getShowUrls());
        String partner_type = info.getPartner_type();
        switch (partner_type) {
            case "0":
                view.setOnTouchListener(new OnViewTouchListener(BannerView.this));
                ViewOm.setBaseView(context, view, info, 105, adViewClickedUploaded);
                break;
            case "2":
                view.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // a short tap (under 300 ms) counts as a click
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            long clickTime = event.getEventTime() - event.getDownTime();
                            if (clickTime < 300) {
                                if (view != null) {

                                    ADRecord.appOnClick(context, info.getAppId(), info.getAD_ID(), 105, "3", info.getReqId());
                                    view.performClick();
                                }
                            }
                        }
                        return true;
                    }
                });
                break;

        }

    }

    /**
     * Reports the display with page 104 before adding the view; only partner type 0 gets click
     * tracking here.
     */
    private void setTWHPView(AppInfo info, View view) {
        if (view == null) return;
        // demo上报-广告显示
        ADRecord.appShow(context, info.getAppId(), "" + info.getAD_ID(),
                104, info.getLaunchstate(), info.getReqId());
        ADRecord.reportAdShowEventThirdApiPartner(info.getShowUrls());
        String partner_type = info.getPartner_type();
        switch (partner_type) {
            case "0":
                view.setOnTouchListener(new OnViewTouchListener(BannerView.this));
                ViewOm.setBaseView(context, view, info, 104, adViewClickedUploaded);
                break;
        }
        addView(view);
    }

    /**
     * Posts the position id as a what -4 message, so the new request starts on a later pass of
     * handler_info's looper, not inside the current message.
     */
    private void chooseOtherSdk(OtherSDKInfo oInfo) {
        Message msg = handler_info.obtainMessage(-4, oInfo.getPosition_id());
        msg.sendToTarget();
    }

    /**
     * Does nothing; the layout is built in fillLayout when the response arrives.
     */
    @Override
    public void renderAdView(AppInfo info) {

    }

    @Override
    public AppInfo getAdAppInfo() {
        return this.info;
    }

    /**
     * Page id for the type, e.g. 116 for TYPE_BASIC_VIEW.
     */
    @Override
    public int pageId() {
        return resolvePageIDByType(type);
    }

    @Override
    public int adID() {
        return resolveShowAdID(type);
    }

    @Override
    public int requestType() {
        return 0;
    }

    /**
     * Empty; third-party positions are followed through handler_info's what 10, -3 and -4
     * messages.
     */
    @Override
    public void onResponseNextThirdSDK(OtherSDKInfo info) {

    }

    @Override
    public void onRequestNextThirdSDK(String thirdId) {

    }

    /**
     * Empty; request failures reach handler_info as what -1 and are only logged.
     */
    @Override
    public void responseFailed(String msg) {

    }

    @Override
    public Context context() {
        return context;
    }

    @Override
    public void nextThird(String position_id) {

    }

}
