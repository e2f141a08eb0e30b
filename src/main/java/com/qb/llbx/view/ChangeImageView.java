/*
 * Shows a round, bordered icon tile that cross-fades through a list of icon images and opens the
 * find centre when tapped. Two stacked image layers sit inside the padded frame, and a small badge
 * is added at the lower right shortly after creation. The icon URL list is static: when it is
 * already filled, init uses it directly; otherwise a request runs on the thread pool and its reply
 * comes back through handler to setInfo, which rebuilds the list. The first URL is shown alone,
 * and when there are several, all of them are downloaded and handed to a fade animation that
 * repaints whichever layer is less opaque.
 */
package com.qb.llbx.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qb.codelib.utils.AnimUtil;
import com.qb.codelib.utils.BitmapUtil;
import com.qb.codelib.utils.DensityUtil;
import com.qb.codelib.utils.ImageDownloader;
import com.qb.codelib.view.XImageView;
import com.qb.codelib.view.XImageWrap;
import com.qb.llbx.common.App;
import com.qb.llbx.common.OmAction;
import com.qb.llbx.sdk.OpSDK;
import com.qb.llbx.thread.SimpleRequestThread;
import com.qb.llbx.thread.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轮换显示圆形图标的图片视图
 */

public class ChangeImageView extends RelativeLayout {

    private Context context;
    private XImageView imageView;
    private XImageView imageView2;
    /**
     * The value is passed unchanged to AnimUtil.alphaAnim for the rotation.
     */
    private int time;

    /**
     * Every constructor stores context and time before calling init, because init and the later
     * callbacks read both.
     */
    public ChangeImageView(Context context, AttributeSet attrs, int defStyleAttr,
                           int time) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.time = time;
        init();
    }

    public ChangeImageView(Context context, AttributeSet attrs, int time) {
        super(context, attrs);
        this.context = context;
        this.time = time;
        init();
    }

    public ChangeImageView(Context context, int time) {
        super(context);
        this.context = context;
        this.time = time;
        init();
    }

    /**
     * Static, so the list is shared by all instances and outlives them. Once filled, later
     * instances skip the request in init, and every setInfo call replaces it, so a repeated reply
     * does not add the same URLs again.
     */
    private static ArrayList<String> iconurls;

    /**
     * The handler is bound to the looper of the thread that creates the view, so setInfo and the
     * views it touches run there. Only what 1 is handled; other replies are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                setInfo((String) msg.obj);
            }
        }
    };

    private void setInfo(String json) {
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // The list is replaced before parsing, so a JSONException part way through leaves
                // it holding only the entries read so far, and later instances reuse that partial
                // list.
                iconurls = new ArrayList<>();
                // Icons from findInfos come first, then those from shopMateriainfo. A missing key
                // adds nothing, and with neither key the list stays empty and no image loads.
                if (jsonObject.has("findInfos")) {
                    JSONArray array = jsonObject.getJSONArray("findInfos");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        iconurls.add(obj.getString("icon"));
                    }
                }

                if (jsonObject.has("shopMateriainfo")) {
                    JSONArray array = jsonObject.getJSONArray("shopMateriainfo");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        iconurls.add(obj.getString("icon"));
                    }
                }
                if (iconurls != null && iconurls.size() > 0) {
                    // The first icon goes onto the bottom layer at once; the other layer stays
                    // empty until loadImgs finishes.
                    ImageDownloader.imageDownloadEx(iconurls.get(0), context, new ImageDownloader.OnImageDownload() {

                        @Override
                        public void onDownloadSucc(Bitmap btm, String url) {
                            if (btm != null) {
                                imageView.setImageBitmap(getEndBitmap(btm));
                            }
                        }

                        @Override
                        public void onDownloadSuccess(XImageWrap xImageWrap, String currentImgUrl) {
                            if (xImageWrap == null) return;

                            if (xImageWrap.getImgType() == 0) {
                                if (xImageWrap.getBitmap() != null) {
                                    imageView.setImageBitmap(getEndBitmap(xImageWrap.getBitmap()));
                                }
                            } else if (xImageWrap.getImgType() == 1) {
                                if (xImageWrap.getGifDecoder() != null) {
                                    imageView.setGifDecoder(xImageWrap.getGifDecoder());
                                    imageView.startAnimation();
                                }
                            }
                        }
                    }, 200);
                    // A single URL stays static, while two or more start the rotation.
                    if (iconurls.size() > 1) {
                        loadImgs(iconurls, time);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setImageView(ImageView imageView) {
        // Both layers fill the frame inside its padding and overlap exactly, and tapping either
        // one opens the find centre.
        imageView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                OmAction.showFindCenter(context, OpSDK.entranceActiviyClazz);
            }
        });
    }

    private void init() {
        setBackgroundDrawable(OpSDK.getDrawable("dm_biankuang_huiquan"));

        // The 3 dp of padding on each side leaves the border drawable visible around the images.
        int padding = DensityUtil.dip2px(context, 3f);
        setPadding(padding, padding, padding, padding);

        imageView = new XImageView(context);
        imageView2 = new XImageView(context);

        setImageView(imageView);
        setImageView(imageView2);
        // Index 0 is drawn under index 1, so imageView2 starts on top.
        addView(imageView, 0);
        addView(imageView2, 1);

        // The badge is placed 200 ms after creation because it needs the frame's size; before
        // layout, width and height read 0, which would give the badge negative margins.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ImageView imageView = new ImageView(context);
                int px = DensityUtil.dip2px(context, 3f) * 4;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        px, px);
                layoutParams.addRule(ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(ALIGN_PARENT_RIGHT);
                // The factor 0.146446 equals (1 − √2/2)/2. Subtracting half the badge size puts
                // the badge's centre that fraction of the frame size in from the bottom-right
                // corner. For example, a 120 px frame with px = 24 gives an inset of 17.57 and
                // margins of (int)(17.57 − 12) = 5.
                double insetX = ChangeImageView.this.getWidth() * 0.146446;
                double insetY = ChangeImageView.this.getHeight() * 0.146446;
                layoutParams.rightMargin = (int) (insetX - px / 2);
                layoutParams.bottomMargin = (int) (insetY - px / 2);
                imageView.setLayoutParams(layoutParams);
                imageView.setImageResource(OpSDK.getId("dm_bg_find_nums2",
                        "drawable"));
                // Index 2 draws the badge above both image layers.
                addView(imageView, 2);
            }
        }, 200);

        try {
            // A list left by an earlier instance is used without making a new request.
            if (iconurls != null && iconurls.size() > 0) {
                ImageDownloader.imageDownloadEx(iconurls.get(0), context, new ImageDownloader.OnImageDownload() {

                    @Override
                    public void onDownloadSucc(Bitmap btm, String url) {
                        if (btm != null) {
                            imageView.setImageBitmap(getEndBitmap(btm));
                        }
                    }

                    @Override
                    public void onDownloadSuccess(XImageWrap xImageWrap, String currentImgUrl) {
                        if (xImageWrap == null) return;

                        if (xImageWrap.getImgType() == 0) {
                            if (xImageWrap.getBitmap() != null) {
                                imageView.setImageBitmap(getEndBitmap(xImageWrap.getBitmap()));
                            }
                        } else if (xImageWrap.getImgType() == 1) {
                            if (xImageWrap.getGifDecoder() != null) {
                                imageView.setGifDecoder(xImageWrap.getGifDecoder());
                                imageView.startAnimation();
                            }
                        }
                    }
                }, 200);
                if (iconurls.size() > 1) {
                    loadImgs(iconurls, time);
                }

            } else {
                // Without a cached list, a request is made, and its reply is delivered to handler.
                Map<String, String> parameters = App.getUserBaseDeviceInfo(context, -1111, 101);
                ThreadPoolUtil.doThread(new SimpleRequestThread(handler, parameters, context));
            }
        } catch (Exception e) {
            e.printStackTrace();

        }


    }

    /**
     * Downloads every URL, including the first one again; the animation starts only when at least
     * one bitmap comes back.
     */
    private void loadImgs(ArrayList<String> iconurls, final int time) {
        ImageDownloader.imagesDownload(iconurls, context, new ImageDownloader.OnImagesDownload() {

            @Override
            public void onDownloadSucc(ArrayList<Bitmap> listbtms) {
                if (listbtms != null && listbtms.size() > 0) {
                    loadImgAnim(listbtms, time);
                }
            }
        }, 0);

    }

    private void loadImgAnim(final ArrayList<Bitmap> bitmaps, int time) {
        // The first two bitmaps preload the two layers before the fading starts.
        imageView.setImageBitmap(getEndBitmap(bitmaps.get(0)));
        imageView2.setImageBitmap(getEndBitmap(bitmaps.get(1)));
        // Each time ok is called with a position, the layer that is now less opaque receives a new
        // bitmap.
        AnimUtil.alphaAnim(imageView, imageView2, time, new AnimUtil.AnimOkListener() {

            @Override
            public void ok(int position) {
                ImageView imageView;
                // The layer that just faded out is repainted.
                if (ChangeImageView.this.imageView.getAlpha() < ChangeImageView.this.imageView2.getAlpha()) {
                    imageView = ChangeImageView.this.imageView;
                } else {
                    imageView = ChangeImageView.this.imageView2;
                }
                // With one bitmap, that layer simply gets it again. With two, position 0 or 1
                // selects that bitmap, and any other position leaves the layer unchanged.
                if (bitmaps.size() == 1) {
                    imageView.setImageBitmap(getEndBitmap(bitmaps.get(0)));
                } else {
                    if (bitmaps.size() == 2) {
                        if (position == 0) {
                            imageView.setImageBitmap(getEndBitmap(bitmaps.get(0)));
                        } else if (position == 1) {
                            imageView.setImageBitmap(getEndBitmap(bitmaps.get(1)));
                        }
                    } else {
                        // 预先载入往后第二张图片,末尾回绕到开头
                        int ind = 0;
                        // With 5 bitmaps, position 1 loads index 3, position 3 gives 5 and wraps
                        // to 0, and position 4 gives 6 and wraps to 1. Only these two wraps exist,
                        // so positions 0 to size − 1 always map into range.
                        position += 2;
                        if (position == bitmaps.size()) {
                            ind = 0;
                        } else if (position == bitmaps.size() + 1) {
                            ind = 1;
                        } else {
                            ind = position;
                        }
                        imageView.setImageBitmap(getEndBitmap(bitmaps.get(ind)));
                    }
                }
            }
        }, 0, bitmaps.size());
    }

    private Bitmap getEndBitmap(Bitmap btm) {
        // The radius is half the bitmap's width, so a 96 px wide bitmap is cropped with radius 48.
        int radius = btm.getWidth() / 2;
        return BitmapUtil.getCroppedRoundBitmap(btm, radius);
    }
}
