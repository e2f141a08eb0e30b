/*
 * Builds ExampleActivity under Robolectric with native graphics, runs it for three seconds of
 * looper time, then prints its content view tree, whether a popup is showing and the log lines
 * tagged "example". The decor view and any showing popup are then drawn into one bitmap, which is
 * saved as target/example.png. The recursive print method walks both the screen and the popup.
 */
package com.qb.llbx.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the example against a running stand-in: mvn -q test -Dtest=ExampleRun [-Dadserver=URL].
 * Prints what is on screen and saves target/example.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Thirty rounds of 100 ms looper time give three seconds of scheduled work. The 50 ms real
        // sleeps let background threads finish and post their results before the next round.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View screen = activity.getWindow().getDecorView();
        print(activity.findViewById(android.R.id.content), "");
        // A popup is its own window outside the decor view, so it is reported, drawn and printed
        // separately.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        System.out.println("bottom banner popup showing: " + (popup != null && popup.isShowing()));
        ShadowLog.getLogsForTag("example").forEach(log -> System.out.println(log.msg));

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (popup != null && popup.isShowing()) {
            View content = popup.getContentView().getRootView();
            // Shifts the canvas so the popup lands at the bottom of the screen: a 1920 px screen
            // and a 300 px popup draw it from y 1620.
            canvas.translate(0, screen.getHeight() - content.getHeight());
            content.draw(canvas);
            print(content, "  ");
        }
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist.
        try (FileOutputStream out = new FileOutputStream("target/example.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/example.png");
    }

    /**
     * Builds one line per view from the simple class name, a GONE or INVISIBLE suffix, quoted text
     * for a TextView and the intrinsic size of an ImageView's drawable, for example ImageView
     * image 16x16.
     */
    private static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName()
                + (view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        Drawable image = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
        if (image != null) {
            line += " image " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight();
        }
        System.out.println(line);
        // The instanceof test sits in the loop condition, so a plain View ends the loop at once,
        // and each level adds two spaces of indent.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
