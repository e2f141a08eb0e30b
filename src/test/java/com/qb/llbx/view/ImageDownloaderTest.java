/*
 * Checks ImageDownloader.imageDownloadEx with a size limit. A PNG is scaled down, a GIF becomes a
 * wrap whose decoder XImageView can animate, and failures answer null. NATIVE graphics mode gives
 * real decoded bitmaps and animated drawables.
 */
package com.qb.llbx.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimatedImageDrawable;
import com.qb.codelib.utils.ImageDownloader;
import com.qb.codelib.view.XImageView;
import com.qb.codelib.view.XImageWrap;
import java.nio.file.Files;
import java.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDownloaderTest extends ServerCase {

    /** A 1x1 GIF of two frames. */
    private static final String GIF = "R0lGODlhAQABAIAAAP8AAAAA/yH/C05FVFNDQVBFMi4wAwEAAAAh+QQACgAAACwAAAAAAQABAAACAkQBACH5BAAKAAAALAAAAAABAAEAAAICTAEAOw==";

    private Object[] load(String url, int maxSize) {
        // Slot 0 holds the onDownloadSucc bitmap, slot 1 the wrap and slot 2 the url. Because the
        // wait is on the url alone, onDownloadSuccess must be called even on failure, with a null
        // wrap, or await times out.
        Object[] answers = new Object[3];
        ImageDownloader.imageDownloadEx(url, activity, new ImageDownloader.OnImageDownload() {
            @Override
            public void onDownloadSucc(Bitmap bitmap, String url) {
                answers[0] = bitmap;
            }

            @Override
            public void onDownloadSuccess(XImageWrap xImageWrap, String url) {
                answers[1] = xImageWrap;
                answers[2] = url;
            }
        }, maxSize);
        await(() -> answers[2] != null);
        return answers;
    }

    @Test
    public void scalesDownLoadsGifsAndAnswersNullOnFailure() throws Exception {
        // The 64 px wide picture comes back 32 px wide under a limit of 32, and type 0 marks a
        // still image.
        XImageWrap png = (XImageWrap) load(image("dm_biankuang_huiquan"), 32)[1];
        assertEquals(0, png.getImgType());
        assertEquals(32, png.getBitmap().getWidth());

        // Writing the GIF into the data folder lets the server's GET branch serve it, and type 1
        // marks a GIF.
        Files.write(data.resolve("anim.gif"), Base64.getDecoder().decode(GIF));
        XImageWrap wrap = (XImageWrap) load(server.url() + "anim.gif", 0)[1];
        assertEquals(1, wrap.getImgType());
        XImageView view = new XImageView(activity);
        view.setGifDecoder(wrap.getGifDecoder());
        view.startAnimation();
        assertTrue(((AnimatedImageDrawable) view.getDrawable()).isRunning());

        // A missing file gets a 404 from the server, and a file URI of plain text cannot be
        // decoded, so both leave the wrap null.
        Object[] missing = load(server.url() + "missing.png", 0);
        assertNull(missing[0]);
        assertNull(missing[1]);
        Object[] notImage = load(Files.writeString(data.resolve("note.txt"), "text").toUri().toString(), 0);
        assertNull(notImage[1]);
    }
}
