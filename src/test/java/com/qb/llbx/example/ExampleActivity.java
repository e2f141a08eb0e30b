/*
 * Shows a host setting up the SDK. init and the find center class come first, because the views
 * look up layouts and the server URL through OpSDK. It then lays out banners of each type and an
 * image changer, and shows the bottom banner.
 */
package com.qb.llbx.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.qb.host.listen.CanShowCallback;
import com.qb.llbx.sdk.OpSDK;
import com.qb.llbx.view.BannerView;
import com.qb.llbx.view.BomBannerView;
import com.qb.llbx.view.ChangeImageView;

/**
 * The host app's part: set up the SDK, put the views in a layout, show the bottom banner.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The server URL comes from a system property; the fallback address ends in '/', as init
        // expects.
        OpSDK.init(this, System.getProperty("adserver", "http://127.0.0.1:8080/"));
        OpSDK.entranceActiviyClazz = ExampleActivity.class;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(new BannerView(this, BannerView.TYPE_BASIC_VIEW));
        layout.addView(new BannerView(this, BannerView.TYPE_ICON_VIEW));
        layout.addView(new BannerView(this, BannerView.TYPE_TWHP_VIEW, true, 12));
        layout.addView(new ChangeImageView(this, 3000), new LinearLayout.LayoutParams(120, 120));
        setContentView(layout);

        new BomBannerView(this).showView();
        BannerView.canShow(this, new CanShowCallback() {

            @Override
            public void canShow(boolean canShow) {
                Log.i("example", "canShow: " + canShow);
            }
        });
    }
}
