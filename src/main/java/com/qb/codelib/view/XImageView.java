/*
 * An ImageView that can show an animated drawable decoded from an ImageDecoder source.
 * setGifDecoder loads the drawable, and startAnimation must be called afterwards to play it.
 */
package com.qb.codelib.view;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.qb.logger.Logger;

import java.io.IOException;

/**
 * ImageView that also plays GIFs, decoded by the platform's ImageDecoder.
 */
public class XImageView extends ImageView {

    public XImageView(Context context) {
        super(context);
    }

    public XImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifDecoder(ImageDecoder.Source gifDecoder) {
        try {
            // A decoding failure is only logged, and the previous drawable stays in place.
            setImageDrawable(ImageDecoder.decodeDrawable(gifDecoder));
        } catch (IOException e) {
            Logger.e("GIF解码失败 " + e);
        }
    }

    public void startAnimation() {
        // Does nothing when the drawable isn't animated, for example a plain bitmap.
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).start();
        }
    }
}
