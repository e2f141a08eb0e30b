/*
 * Carries a loaded image from ImageDownloader to the views. The type is worked out from whether a
 * GIF source is present rather than stored, so a wrap built with a null source is always type 0.
 */
package com.qb.codelib.view;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;

/**
 * A loaded image: type 0 a bitmap, type 1 a GIF with its decoder (and its first frame as bitmap).
 */
public class XImageWrap {

    private Bitmap bitmap;
    private ImageDecoder.Source gifDecoder;

    public XImageWrap(Bitmap bitmap, ImageDecoder.Source gifDecoder) {
        this.bitmap = bitmap;
        this.gifDecoder = gifDecoder;
    }

    public int getImgType() {
        return gifDecoder == null ? 0 : 1;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ImageDecoder.Source getGifDecoder() {
        return gifDecoder;
    }
}
