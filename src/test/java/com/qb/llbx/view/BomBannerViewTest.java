/*
 * Checks the bottom banner BomBannerView for position 107 against the local AdServer: showing,
 * closing, closing by itself, clicks, the download button and third-party positions. show calls
 * showView and then waits on isShowing, because the banner appears only after its answer arrives.
 * Views are looked up inside getContentView.
 */
package com.qb.llbx.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.qb.llbx.sdk.OpSDK;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BomBannerViewTest extends ServerCase {

    private TextView text(BomBannerView banner, String id) {
        return banner.getContentView().findViewById(OpSDK.getId(id, "id"));
    }

    private BomBannerView show(BomBannerView banner) {
        banner.showView();
        await(banner::isShowing);
        return banner;
    }

    @Test
    public void bottomBannerShowsClosesAndClosesItself() throws Exception {
        answer("107", 1, "[" + ad("m", "", "dm_icon_ball_one") + "]");
        BomBannerView banner = show(new BomBannerView(activity));
        // show_ad_id=107 must appear exactly once, so showing one banner costs a single request.
        assertTrue(count("pageId=11") > 0 && count("show_ad_id=107") == 1);
        assertEquals("name m", text(banner, "dm_banner_bom_txt_name").getText().toString());
        assertEquals("ms m", text(banner, "dm_banner_bom_txt_ms").getText().toString());
        awaitReceived("kind=show");
        banner.getContentView().findViewById(OpSDK.getId("dm_banner_bom_img_close", "id")).performClick();
        assertFalse(banner.isShowing());

        // A banner built with the Resources constructor and shown through onShow is expected to
        // appear and then dismiss itself without any click.
        BomBannerView inCode = new BomBannerView(activity, activity.getResources());
        inCode.onShow();
        await(inCode::isShowing);
        await(() -> !inCode.isShowing());
    }

    @Test
    public void clickDismissesRecordsAndOpens() throws Exception {
        answer("107", 1, "[" + ad("c", "", "") + "]");
        BomBannerView banner = show(new BomBannerView(activity));
        // A tap anywhere on the content dismisses the banner, sends the click record and the
        // tracking URL, and opens linkUrl.
        tap(banner.getContentView());
        assertFalse(banner.isShowing());
        awaitReceived("kind=click");
        awaitReceived("/track/click/c");
        assertEquals("http://link/c", nextStarted().getDataString());

        // The same instance can be shown again after a dismiss.
        show(banner);
        TextView download = text(banner, "dm_banner_bom_txt_download");
        assertEquals("下载", download.getText().toString());
        download.performClick();
        assertFalse(banner.isShowing());
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://dl/c", intent.getDataString());
    }

    @Test
    public void singleThirdPartyPositionIsAskedForAndNothingShowsForAFinishingActivity() throws Exception {
        // Code -3 carries one position object instead of a list, and p3 is then asked for the ads.
        answer("107", -3, "{\"position_id\": \"p3\"}");
        answer("p3", 1, "[" + ad("t", "", "") + "]");
        BomBannerView banner = show(new BomBannerView(activity));
        assertEquals(1, count("thirdPositionId=p3"));
        banner.dismiss();

        // After finish, showView still requests p3 again but must not show anything. The sleep and
        // idle give any late post time to run before the test asserts that only one show record
        // exists.
        activity.finish();
        banner.showView();
        await(() -> count("thirdPositionId=p3") == 2);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(banner.isShowing());
        assertEquals(1, count("kind=show"));
    }
}
