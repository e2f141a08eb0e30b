/*
 * Produces new ARGB_8888 bitmaps whose pixels outside a rounded rectangle are transparent. Both
 * public methods choose a source rectangle and an output size, then leave the masking to cut.
 */
package com.qb.codelib.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapUtil {

    /**
     * The centre of the bitmap cut to a circle of the radius: a 2r x 2r bitmap.
     */
    public static Bitmap getCroppedRoundBitmap(Bitmap bmp, int radius) {
        // Takes the largest centred square: a 300x200 bitmap gives side 200, left 50 and top 0,
        // and cut then scales that square to 2r x 2r.
        int side = Math.min(bmp.getWidth(), bmp.getHeight());
        int left = (bmp.getWidth() - side) / 2;
        int top = (bmp.getHeight() - side) / 2;
        return cut(bmp, new Rect(left, top, left + side, top + side), radius * 2, radius * 2, radius);
    }

    /**
     * The whole bitmap with its corners rounded by the pixels.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bmp, int pixels) {
        return cut(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), bmp.getWidth(), bmp.getHeight(), pixels);
    }

    private static Bitmap cut(Bitmap bmp, Rect src, int width, int height, float radius) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF dst = new RectF(0, 0, width, height);
        // The rounded rectangle is drawn first as the mask, and SRC_IN then keeps the bitmap's
        // pixels only where that mask is opaque. Swapping these two draws would lose the masking.
        canvas.drawRoundRect(dst, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, src, dst, paint);
        return output;
    }
}
