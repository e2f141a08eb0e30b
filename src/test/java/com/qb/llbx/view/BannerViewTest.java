/*
 * Exercises BannerView against the local AdServer set up by ServerCase. Each test writes the JSON
 * answer for a show_ad_id or thirdPositionId, builds a banner, and then checks views found by
 * resource name together with the request lines the server recorded. The main looper is advanced
 * by hand with idleFor to step the rotation and countdown timers. await alternates looper idling
 * with short sleeps so that network and decoding threads can deliver.
 */
package com.qb.llbx.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.qb.llbx.sdk.OpSDK;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class BannerViewTest extends ServerCase {

    private View find(View view, String id) {
        return view.findViewById(OpSDK.getId(id, "id"));
    }

    /**
     * A first child means the ad answer has arrived and its layout has been added, so later
     * lookups by id find real views.
     */
    private BannerView show(BannerView banner) {
        activity.setContentView(banner);
        await(() -> banner.getChildCount() > 0);
        return banner;
    }

    @Test
    public void basicBannerShowsRotatesWrapsAndCloses() throws Exception {
        answer("198", 1, "[" + ad("a", "dm_bg_banner", "") + ", " + ad("b", "dm_close_002", "") + "]");
        BannerView banner = show(new BannerView(activity, BannerView.TYPE_BASIC_VIEW));
        // Two ads in one answer still cost only one request for position 198.
        assertEquals(1, count("show_ad_id=198"));
        awaitReceived("kind=show");
        assertTrue(count("appId=a") > 0 && count("pageId=116") > 1);
        awaitReceived("/track/show/a");
        assertNotNull(((ImageView) find(banner, "dm_banner_bom_img_bar")).getDrawable());
        assertEquals(View.VISIBLE, find(banner, "dm_banner_bom_time").getVisibility());

        // Ten seconds of looper time rotate to ad b, and the countdown then reads 0s. Eleven more
        // seconds must bring ad a back, which shows that the rotation wraps after the last ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        awaitReceived("appId=b");
        assertEquals("0s", ((TextView) find(banner, "dm_banner_bom_time")).getText().toString());
        long shownA = count("appId=a");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        await(() -> count("appId=a") > shownA);

        TextView time = (TextView) find(banner, "dm_banner_bom_time");
        // Closing removes every child at once. Because the test keeps a reference to the time
        // text, it can then check that no countdown tick changes it over five more seconds.
        find(banner, "dm_banner_bom_img_close").performClick();
        assertEquals(0, banner.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String left = time.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(left, time.getText().toString());
    }

    @Test
    public void basicBannerCountdownAndBarPictureRules() throws Exception {
        answer("198", 1, "[" + ad("a", "dm_bg_banner", "") + "]");
        BannerView single = show(new BannerView(activity, BannerView.TYPE_BASIC_VIEW));
        // With a single ad there is nothing to rotate to, so the countdown stays GONE.
        assertEquals(View.GONE, find(single, "dm_banner_bom_time").getVisibility());

        answer("198", 1, "[" + ad("c", "", "dm_icon_ball_one") + ", " + ad("d", "dm_bg_banner", "") + "]");
        // This banner is never attached. Its first ad has no bar picture, and the test expects the
        // whole banner to go GONE with no children and no record for appId c, even though the
        // second ad has a bar.
        BannerView noBar = new BannerView(activity, BannerView.TYPE_BASIC_VIEW);
        // The count reaches 2 because the single-ad banner above already made one request for 198.
        await(() -> count("show_ad_id=198") == 2);
        await(() -> noBar.getVisibility() == View.GONE);
        assertEquals(0, noBar.getChildCount());
        assertEquals(0, count("appId=c"));
    }

    @Test
    public void iconBannerShowsFactoryView() throws Exception {
        answer("197", 1, "[" + ad("i", "", "dm_biankuang_huiquan") + "]");
        BannerView banner = show(new BannerView(activity, BannerView.TYPE_ICON_VIEW));
        // ad() sets apkName to "name " plus the appId, which is the text expected here.
        assertEquals("name i", ((TextView) find(banner, "dm_banner_txt_name")).getText().toString());
        awaitReceived("pageId=105");
        // dm_biankuang_huiquan is 64 px wide, so this waits until the downloaded icon has been
        // decoded and set.
        await(() -> ((ImageView) find(banner, "dm_banner_img")).getDrawable().getIntrinsicWidth() == 64);
    }

    /**
     * NATIVE graphics mode makes bitmaps hold real pixels, which getPixel needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureTextBannerRoundsCorners() throws Exception {
        answer("199", 1, "[" + ad("t", "dm_bg_banner", "") + "]");
        BannerView banner = show(new BannerView(activity, BannerView.TYPE_TWHP_VIEW, true, 8));
        assertEquals("ms t", ((TextView) find(banner, "dm_banner_txt_ms")).getText().toString());
        awaitReceived("pageId=104");
        ImageView image = (ImageView) find(banner, "dm_banner_img");
        // Column 0, row 15 is expected to be cut away by the corner rounding and become
        // transparent, while pixel (8, 8) stays fully opaque at alpha 255.
        await(() -> Color.alpha(((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 15)) == 0);
        assertEquals(255, Color.alpha(((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(8, 8)));
    }

    @Test
    public void bannerFromLayoutTakesTypeFromTag() throws Exception {
        answer("197", 1, "[" + ad("x", "", "dm_icon_ball_one") + "]");
        // Both the two-argument and the three-argument constructor must read the view type from
        // android:tag. Each banner makes its own request, hence a count of 2 for 197.
        show(new BannerView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.tag, "TYPE_ICON_VIEW").build()));
        show(new BannerView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.tag, "TYPE_ICON_VIEW").build(), 0));
        assertEquals(2, count("show_ad_id=197"));
    }

    @Test
    public void thirdPartyListMovesToNextPositionOnEachTen() throws Exception {
        // Code 10 for position 199 yields a list of third-party positions. Code 10 again for p1
        // moves on to p2, whose code 1 answer supplies the ad, so each position is asked exactly
        // once.
        answer("199", 10, "[{\"position_id\": \"p1\"}, {\"position_id\": \"p2\"}]");
        answer("p1", 10, "\"no fill\"");
        answer("p2", 1, "[" + ad("p", "dm_bg_banner", "") + "]");
        show(new BannerView(activity, BannerView.TYPE_TWHP_VIEW));
        assertEquals(1, count("thirdPositionId=p1"));
        assertEquals(1, count("thirdPositionId=p2"));
        awaitReceived("appId=p");
    }

    @Test
    public void clickReportsOnceAndOpensTheAd() throws Exception {
        answer("198", 1, "[" + ad("k", "dm_bg_banner", "") + "]");
        BannerView banner = show(new BannerView(activity, BannerView.TYPE_BASIC_VIEW));
        // tap sends real touch events rather than calling performClick, so the banner's own touch
        // handling runs.
        tap(banner.getChildAt(0));
        awaitReceived("/track/click/k");
        awaitReceived("kind=click");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://link/k", intent.getDataString());

        // A second tap opens the link and hits the click tracking URL again, but the kind=click
        // record stays at one.
        tap(banner.getChildAt(0));
        assertEquals("http://link/k", nextStarted().getDataString());
        await(() -> count("/track/click/k") == 2);
        assertEquals(1, count("kind=click"));
    }

    @Test
    public void downloadButtonOfRotatedAdOpensTheInstalledApp() throws Exception {
        answer("198", 1, "[" + ad("a", "dm_bg_banner", "") + ", " + ad("n", "", "dm_icon_ball_one") + "]");
        BannerView banner = show(new BannerView(activity, BannerView.TYPE_BASIC_VIEW));
        // Installing pkg.n before the rotation is expected to make the button of ad n open the
        // installed app, starting its launcher activity instead of a link.
        install("n");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        awaitReceived("appId=n");
        assertEquals(View.VISIBLE, find(banner, "dm_banner_bom_re_main").getVisibility());
        TextView download = (TextView) find(banner, "dm_banner_bom_txt_go");
        assertEquals("打开", download.getText().toString());
        download.performClick();
        assertEquals("pkg.n", nextStarted().getComponent().getPackageName());
        await(() -> count("kind=click&appId=n&pageId=116") == 1);
    }

    @Test
    public void canShowAnswersWhetherAnAdIsThere() throws Exception {
        // An ad whose package is not installed makes canShow answer true.
        answer("-2222", 1, "[" + ad("s", "", "") + "]");
        assertTrue(canShow());
    }

    @Test
    public void canShowIsFalseOnFailureEmptyListOrBadJson() throws Exception {
        // With no answer file the server replies with code -1.
        assertFalse(canShow());
        answer("-2222", 1, "[]");
        assertFalse(canShow());
        answer("-2222", 1, "\"not an array\"");
        assertFalse(canShow());
        // Overwrites the answer file with text that is not JSON at all.
        java.nio.file.Files.writeString(data.resolve("ad/-2222.json"), "<html>");
        assertFalse(canShow());
        // Once pkg.s is installed, its only ad no longer counts, so canShow answers false.
        install("s");
        answer("-2222", 1, "[" + ad("s", "", "") + "]");
        assertFalse(canShow());
    }

    private boolean canShow() {
        // A one-slot array holds the answer because the lambda can only write through an
        // effectively final reference. null means the callback has not run yet.
        Boolean[] answer = new Boolean[1];
        BannerView.canShow(activity, canShow -> answer[0] = canShow);
        await(() -> answer[0] != null);
        return answer[0];
    }
}
