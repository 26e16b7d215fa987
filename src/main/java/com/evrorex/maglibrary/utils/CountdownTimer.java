/*
 * The deadline is kept as an elapsedRealtime instant, and each tick measures what is left from the
 * clock, so late handler runs add no drift; ticks and onFinish run on the main thread.
 */
package com.evrorex.maglibrary.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

// A countdown that can be paused and started again with the time it had left. With tickAtStart
// the first onTick comes at once, otherwise after one interval.
public abstract class CountdownTimer {

    private final long interval;
    private final boolean tickAtStart;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long remaining;
    private long stopTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long left = stopTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                remaining = 0;
                onFinish();
            } else {
                onTick(left);
                // Never waits past the deadline: with a 1000 ms interval and 300 ms left, the next
                // run comes at 300 ms and calls onFinish.
                handler.postDelayed(this, Math.min(interval, left));
            }
        }
    };

    public CountdownTimer(long millisInFuture, long interval, boolean tickAtStart) {
        this.remaining = millisInFuture;
        this.interval = interval;
        this.tickAtStart = tickAtStart;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized CountdownTimer start() {
        // A finished or cancelled timer has remaining 0 and ignores start, so it cannot be
        // restarted.
        if (running || remaining <= 0) {
            return this;
        }
        running = true;
        stopTime = SystemClock.elapsedRealtime() + remaining;
        if (tickAtStart) {
            handler.post(tick);
        } else {
            handler.postDelayed(tick, Math.min(interval, remaining));
        }
        return this;
    }

    public synchronized void pause() {
        if (running) {
            // Example: a timer started with 10000 ms and paused after 3500 ms keeps 6500, and the
            // next start sets a fresh deadline that far ahead.
            remaining = Math.max(0, stopTime - SystemClock.elapsedRealtime());
            running = false;
            handler.removeCallbacks(tick);
        }
    }

    public synchronized void cancel() {
        running = false;
        remaining = 0;
        handler.removeCallbacks(tick);
    }
}
