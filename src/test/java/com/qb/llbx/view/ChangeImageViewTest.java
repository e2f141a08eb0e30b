/*
 * Checks ChangeImageView, which cross-fades the icons of position 101, against the local AdServer.
 * icons builds a JSON list of icon objects. width tells which icon an ImageView holds by its
 * intrinsic width, giving 0 when it holds none.
 */
package com.qb.llbx.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import com.qb.llbx.sdk.OpSDK;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangeImageViewTest extends ServerCase {

    private static int width(ImageView view) {
        return view.getDrawable() == null ? 0 : view.getDrawable().getIntrinsicWidth();
    }

    private static String icons(String... drawables) {
        StringBuilder icons = new StringBuilder();
        for (String drawable : drawables) {
            icons.append(icons.length() == 0 ? "" : ", ").append("{\"icon\": \"").append(image(drawable)).append("\"}");
        }
        return "[" + icons + "]";
    }

    /** Icons 16, 24 and 64 px wide: the fades show 16, 24, 64, 16, 24, 64 ... */
    @Test
    public void roundIconCrossFadesWrapsBadgesOpensFindCenterAndIsReused() throws Exception {
        answer("101", 1, "{\"findInfos\": " + icons("dm_bg_banner", "dm_close_002")
                + ", \"shopMateriainfo\": " + icons("dm_biankuang_huiquan") + "}");
        // A click on an icon is expected to start this class, so a plain Activity is enough.
        OpSDK.entranceActiviyClazz = Activity.class;
        ChangeImageView view = new ChangeImageView(activity, 1000);
        activity.setContentView(view);
        ImageView first = (ImageView) view.getChildAt(0);
        ImageView second = (ImageView) view.getChildAt(1);
        await(() -> width(first) == 16 && width(second) == 24);
        assertEquals(1, count("show_ad_id=101"));

        // After each 1000 ms fade, the view that just faded out takes the next icon. Starting from
        // 16 and 24, the pair becomes 64/24, then 64/16, 24/16, 24/64 and 16/64, so after five
        // fades the second view shows 64 at alpha 1.
        int[][] afterFade = {{64, 24}, {64, 16}, {24, 16}, {24, 64}, {16, 64}};
        for (int[] widths : afterFade) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals(widths[0], width(first));
            assertEquals(widths[1], width(second));
        }
        assertTrue(first.getAlpha() == 0f && second.getAlpha() == 1f);
        // A third child is expected next to the two images.
        assertEquals(3, view.getChildCount());

        second.performClick();
        assertEquals(Activity.class.getName(), nextStarted().getComponent().getClassName());

        // Replacing the content detaches the view. No task may remain scheduled 1.5 s later, so
        // the fading has to stop once the view is detached.
        activity.setContentView(new View(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // A new view gets its icons without another request for 101, so the first answer is
        // reused.
        ChangeImageView later = new ChangeImageView(activity, 1000);
        await(() -> width((ImageView) later.getChildAt(0)) == 16);
        assertEquals(1, count("show_ad_id=101"));
    }
}
