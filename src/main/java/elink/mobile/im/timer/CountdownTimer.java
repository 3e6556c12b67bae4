package elink.mobile.im.timer;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.TextView;

/**
 * Schedule a countdown until a time in the future, with callbacks on intervals.
 * 
 * <ul>
 * <li/>The total length of the timer
 * <li/>The interval to countDown
 * <li/>optional text view
 * <p>
 * </ul>
 * Override the {@link #onTick(long millisUntilFinished)} and {@link #onFinish()} methods to perform an action at each
 * interval and when the timer finishes.
 * <p>
 */
public class CountdownTimer {

    /**
     * Elapsed-realtime millis when the countdown should stop.
     */
    long endTime;
    /**
     * The interval in millis that the user receives callbacks
     */
    final long intervalMs = 1000;

    /**
     * total milliseconds of the entire countdown
     */
    private final long durationMs;
    /**
     * When set, each tick writes the whole seconds left into this view.
     */
    TextView display = null;



    /**
     * Starts counting at once. A duration of zero or less calls onFinish immediately and never
     * ticks.
     */
    public CountdownTimer(long milliseconds, boolean suppressTick) {
        durationMs = milliseconds;
        if (suppressTick) {
            cancel();
        }
        start();
    }

    public final void cancel() {
        handler.removeMessages(WHAT);
    }

    /**
     * Start the countDown.
     */
    public synchronized final CountdownTimer start() {
        if (durationMs <= 0) {
            onFinish();
        } else {
            // Elapsed realtime is used so wall-clock changes do not move the end. The first
            // message has no delay, so the first tick comes right away.
            endTime = SystemClock.elapsedRealtime() + durationMs;
            Message msg = handler.obtainMessage(WHAT);
            handler.sendMessage(msg);
        }
        return this;
    }

    /**
     * Callback fired on regular interval.
     * 
     * @param millisUntilFinished The amount of time until finished.
     */
    public void onTick(long millisUntilFinished) {
    }

    /**
     * Callback fired when the time is up.
     */
    public void onFinish() {
        // Removes any queued message, so no further tick or finish follows.
        cancel();
    }

    /**
     * Message code shared by the timer and its handler; cancel removes only this code.
     */
    static final int WHAT = 1;
    /**
     * handles counting down
     */
    private Handler handler = new CountdownHandler(this);
}
