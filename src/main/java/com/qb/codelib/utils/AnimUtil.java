/*
 * Cross-fades two stacked views forever on the main thread, alternating which one is shown. After
 * each fade-out ends, it tells the listener which image index was just hidden, so the listener can
 * load the next image into the hidden view.
 */
package com.qb.codelib.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AnimUtil {

    public interface AnimOkListener {
        void ok(int position);
    }

    /**
     * first shows and second is transparent. Every time ms the shown layer fades out while the
     * other fades in; then l.ok gets the index of the image just hidden, counting from start and
     * wrapping at count.
     */
    public static void alphaAnim(final View first, final View second, final int time,
                                 final AnimOkListener l, final int start, final int count) {
        first.setAlpha(1f);
        second.setAlpha(0f);
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            // position and firstShown live inside the runnable, so each call to alphaAnim runs its
            // own independent loop.
            private int position = start;
            private boolean firstShown = true;

            @Override
            public void run() {
                final int hidden = position;
                // Wraps at count: with start 2 and count 3 the hidden indexes go 2, 0, 1, 2, and a
                // count of 0 throws ArithmeticException.
                position = (position + 1) % count;
                View hide = firstShown ? first : second;
                View show = firstShown ? second : first;
                firstShown = !firstShown;
                // Each fade takes half the period, so both fades finish before the next swap; with
                // time 3000 each fade lasts 1500 ms.
                show.animate().alpha(1f).setDuration(time / 2);
                hide.animate().alpha(0f).setDuration(time / 2).withEndAction(new Runnable() {

                    @Override
                    public void run() {
                        l.ok(hidden);
                    }
                });
                // Through the view, so the loop waits while it is detached from its window.
                first.postDelayed(this, time);
            }
        }, time);
    }
}
