/*
 * Builds a banner view in builder style: the setters return this, so the caller chains context, ad
 * data, type and rounding, then calls createView. createView inflates a layout by name through
 * OpSDK and fills the name and description texts at once. It also starts an asynchronous image
 * download whose result later goes into the image view, rounded if rounding was requested.
 */
package com.qb.llbx.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qb.codelib.bean.AppInfo;
import com.qb.codelib.utils.BitmapUtil;
import com.qb.codelib.utils.ImageDownloader;
import com.qb.codelib.view.XImageWrap;
import com.qb.llbx.sdk.OpSDK;

/**
 * Builds a banner's view: adType 2 the icon banner, 3 the picture-and-text banner.
 */
public class BannerViewFactory extends AdViewFactory {

    private Context context;
    private AppInfo info;
    /**
     * Defaults to 0, which createView treats as unknown and answers with null.
     */
    private int adType;
    private boolean bmpRoundCorner;
    private int roundCornerPixels;

    public BannerViewFactory context(Context context) {
        this.context = context;
        return this;
    }

    public BannerViewFactory adDataInfo(AppInfo info) {
        this.info = info;
        return this;
    }

    public BannerViewFactory adType(int adType) {
        this.adType = adType;
        return this;
    }

    public BannerViewFactory bmpRoundCorner(boolean bmpRoundCorner) {
        this.bmpRoundCorner = bmpRoundCorner;
        return this;
    }

    public BannerViewFactory roundCornerPixels(int roundCornerPixels) {
        this.roundCornerPixels = roundCornerPixels;
        return this;
    }

    /**
     * Other adTypes give null.
     */
    public View createView() {
        View view;
        String imageUrl;
        switch (adType) {
            case 2:
                // Layouts and ids are looked up by name through OpSDK, so OpSDK.init must have run
                // before this.
                view = OpSDK.getLayout("dm_banner_view_icon", context);
                imageUrl = info.getIconUrl();
                break;
            case 3:
                view = OpSDK.getLayout("dm_banner_view_twhp", context);
                imageUrl = info.getBarPic();
                break;
            default:
                return null;
        }
        final ImageView image = view.findViewById(OpSDK.getId("dm_banner_img", "id"));
        ((TextView) view.findViewById(OpSDK.getId("dm_banner_txt_name", "id"))).setText(info.getApkName());
        ((TextView) view.findViewById(OpSDK.getId("dm_banner_txt_ms", "id"))).setText(info.getAppMs());
        // The view is returned before the image arrives. The callback runs on the main thread, so
        // it may set the bitmap, and a failed load leaves the image empty. The value 600 caps the
        // longer side in pixels.
        ImageDownloader.imageDownloadEx(imageUrl, context, new ImageDownloader.AbstractOnImageDownload() {

            @Override
            public void onDownloadSuccess(XImageWrap xImageWrap, String url) {
                if (xImageWrap != null) {
                    Bitmap bitmap = xImageWrap.getBitmap();
                    // Rounding uses the builder values as they are when the image arrives, not as
                    // they were when createView was called.
                    image.setImageBitmap(bmpRoundCorner ? BitmapUtil.getRoundedCornerBitmap(bitmap, roundCornerPixels) : bitmap);
                }
            }
        }, 600);
        return view;
    }
}
