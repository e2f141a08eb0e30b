/*
 * Sets up each view test: it starts an AdServer on a fresh temporary data folder and an OS-chosen
 * port, points OpSDK at it and builds a plain host Activity, then stops the server afterwards.
 * Tests script answers by writing ad/KEY.json files. They observe behaviour through the server's
 * received request lines and Robolectric's record of started activities. await couples the main
 * looper to the library's background threads.
 */
package com.qb.llbx.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.qb.llbx.sdk.OpSDK;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the ad server's stand-in on a free port with data the test writes, and a host activity. */
public abstract class ServerCase {

    protected AdServer server;
    protected Path data;
    protected Activity activity;

    @Before
    public void startServer() throws IOException {
        data = Files.createTempDirectory("ads");
        Files.createDirectories(data.resolve("ad"));
        // Port 0 lets the OS pick a free port, so the address has to come from url() rather than a
        // fixed number.
        server = new AdServer(data, 0);
        OpSDK.init(RuntimeEnvironment.getApplication(), server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The server answers requests for key with {"code": code, "data": data}. */
    protected void answer(String key, int code, String data) throws IOException {
        // The file is overwritten, so a later call replaces the earlier answer for the same key,
        // even within one test. data goes in raw, which lets tests send lists, objects, strings or
        // malformed content.
        Files.writeString(this.data.resolve("ad/" + key + ".json"), "{\"code\": " + code + ", \"data\": " + data + "}");
    }

    /** One ad; bar and icon name drawables of the library, "" for none. */
    protected static String ad(String appId, String bar, String icon) {
        return "{\"appId\": \"" + appId + "\", \"AD_ID\": 7, \"apkName\": \"name " + appId
                + "\", \"appMs\": \"ms " + appId + "\", \"barPic\": \"" + image(bar) + "\", \"iconUrl\": \"" + image(icon)
                + "\", \"packageName\": \"pkg." + appId + "\", \"downloadUrl\": \"http://dl/" + appId + "\", \"linkUrl\": \"http://link/" + appId
                + "\", \"showUrls\": [\"{server}track/show/" + appId + "\"], \"clickUrls\": [\"{server}track/click/" + appId + "\"]}";
    }

    protected static String image(String drawable) {
        // The path is resolved against the working directory, so the tests have to run from the
        // module root.
        return drawable.isEmpty() ? "" : new File("src/main/res/drawable/" + drawable + ".png").toURI().toString();
    }

    /** Runs the main looper, with short sleeps for the worker threads, until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        // The limit is 10 s of wall-clock time. Each round idles the main looper and then sleeps
        // 20 ms so worker threads can post their results, and the method fails with "timed out"
        // once the limit passes.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected long count(String part) {
        // Matches substrings over every line, so count("pageId=11") also counts lines that carry
        // pageId=116.
        return server.received.stream().filter(line -> line.contains(part)).count();
    }

    protected void awaitReceived(String part) {
        await(() -> count(part) > 0);
    }

    /** A short tap: down, then up 100 ms later, then the click that the up posts. */
    protected static void tap(View view) {
        // Both events share one downTime, and the up comes 100 ms later, well under the long-press
        // timeout, so the view treats it as a tap. idle then runs the click that the view posts.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs an app with a launcher activity: pkg.APPID for the ad of that appId. */
    protected static void install(String appId) {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "pkg." + appId;
        launcher.activityInfo.name = "Main";
        // The launcher intent is limited to pkg.APPID, so a launcher lookup for that package finds
        // the activity Main.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("pkg." + appId), launcher);
    }

    protected Intent nextStarted() {
        // Each call returns the next started activity not yet taken, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
