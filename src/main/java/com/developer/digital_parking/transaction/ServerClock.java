/*
 * Keeps one offset between the server and device clocks. RestAdapter's interceptor writes it on
 * every response, and now() reads it, which ApiUrls uses for booking times. bind() drives a
 * TextView from the same clock, so a change to the offset shows on the next tick.
 */
package com.developer.digital_parking.transaction;

import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Server time, learnt from the Date header of API responses, and a clock view showing it.
 */
public final class ServerClock {
    /** Server time minus device time, in milliseconds. */
    private static volatile long offset;

    private ServerClock() {
    }

    static void update(Date serverDate) {
        // The latest response wins. Example: a server time of 12:00:05 against a device time of
        // 12:00:00 stores +5000. The header is stamped before transfer, so the offset runs
        // slightly low.
        if (serverDate != null) offset = serverDate.getTime() - System.currentTimeMillis();
    }

    public static long now() {
        return System.currentTimeMillis() + offset;
    }

    /**
     * Shows the server time in India time, ticking each second while the view is attached.
     */
    public static void bind(TextView clock) {
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy · HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                long time = now();
                clock.setText(format.format(new Date(time)));
                // Waits until the next whole second. At a time ending in 250 ms it waits 750 ms,
                // so the text changes on the second instead of drifting.
                clock.postDelayed(this, 1000 - time % 1000);
            }
        };
        clock.setText(format.format(new Date(now())));
        clock.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Removing any pending tick first means that reattaching never starts a second
                // loop.
                clock.removeCallbacks(tick);
                tick.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                clock.removeCallbacks(tick);
            }
        });
        // The listener fires only on later attach changes, so a view that is already attached is
        // started here.
        if (clock.isAttachedToWindow()) tick.run();
    }
}
