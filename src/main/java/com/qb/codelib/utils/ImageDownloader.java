/*
 * Fetches images on a fresh thread for each call, decodes and shrinks them, and posts the result
 * to the main looper so listeners may touch views. load does the work for both entry points: it
 * reads the whole response into memory, decodes it with BitmapFactory, scales it and tags GIF data
 * with an ImageDecoder source. Failures never reach the caller as exceptions; they are logged and
 * become null or a missing list entry.
 */
package com.qb.codelib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.os.Handler;
import android.os.Looper;

import com.qb.codelib.view.XImageWrap;
import com.qb.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Loads images (http or file URLs) off the main thread and answers on the main thread.
 */
public class ImageDownloader {

    public interface OnImageDownload {
        void onDownloadSucc(Bitmap bitmap, String url);

        void onDownloadSuccess(XImageWrap xImageWrap, String url);
    }

    /**
     * Lets a listener override only onDownloadSuccess, the callback that receives the wrap.
     */
    public static abstract class AbstractOnImageDownload implements OnImageDownload {

        @Override
        public void onDownloadSucc(Bitmap bitmap, String url) {
        }
    }

    public interface OnImagesDownload {
        void onDownloadSucc(ArrayList<Bitmap> bitmaps);
    }

    /**
     * GIF data gives type 1 with its decoder, other images type 0; the bitmap is scaled down to
     * at most maxSize px (0: as is). On failure both callbacks get null.
     */
    public static void imageDownloadEx(final String url, Context context, final OnImageDownload listener,
                                       final int maxSize) {
        // A new thread is started for every call, so several banners load at the same time.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final XImageWrap wrap = load(url, maxSize);
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        // Both callbacks run in this order with the same outcome, and a failed
                        // load gives both of them null.
                        listener.onDownloadSucc(wrap == null ? null : wrap.getBitmap(), url);
                        listener.onDownloadSuccess(wrap, url);
                    }
                });
            }
        }).start();
    }

    /**
     * The bitmaps of all the URLs that loaded, in order.
     */
    public static void imagesDownload(final ArrayList<String> urls, Context context,
                                      final OnImagesDownload listener, final int maxSize) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                final ArrayList<Bitmap> bitmaps = new ArrayList<>();
                for (String url : urls) {
                    XImageWrap wrap = load(url, maxSize);
                    // URLs that fail to load are dropped, so the list can be shorter than urls and
                    // its indexes no longer match them; an empty input posts an empty list.
                    if (wrap != null) {
                        bitmaps.add(wrap.getBitmap());
                    }
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onDownloadSucc(bitmaps);
                    }
                });
            }
        }).start();
    }

    private static XImageWrap load(String url, int maxSize) {
        try {
            URLConnection connection = new URL(url).openConnection();
            // Ten-second limits on connecting and on each read stop a stalled server from holding
            // the thread with no end.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop; the chunks are
                // appended in the order they arrive.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            byte[] data = out.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                Logger.e("图片无法解码 " + url);
                return null;
            }
            // Scales by the longer side and keeps the aspect ratio: 1200x800 with maxSize 600
            // gives 600x400. Images already within maxSize keep their size, as do all images when
            // maxSize is 0.
            int size = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (maxSize > 0 && size > maxSize) {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSize / size,
                        bitmap.getHeight() * maxSize / size, true);
            }
            // GIF data is recognised by its first three bytes rather than by the URL, and the
            // source wraps the whole unscaled data.
            boolean gif = data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F';
            return new XImageWrap(bitmap, gif ? ImageDecoder.createSource(ByteBuffer.wrap(data)) : null);
        } catch (Exception e) {
            Logger.e("图片下载失败 " + url + " " + e);
            return null;
        }
    }
}
