package elink.mobile.im.timer;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Drives the countdown on the looper of the thread that built the timer by re-posting itself until
 * endTime passes.
 */
class CountdownHandler extends Handler {
    final CountdownTimer owner;

    CountdownHandler(CountdownTimer countDownTimer) {
        owner = countDownTimer;
    }

    @Override
    public void handleMessage(Message msg) {

        synchronized (owner) {

            long millisLeft = owner.endTime - SystemClock.elapsedRealtime();

            // Once the end is reached, nothing is posted again, so the loop stops after onFinish.
            if (millisLeft <= 0) {
                owner.onFinish();
            } else if (millisLeft < owner.intervalMs) {
                // no tick, just delay until done
                sendMessageDelayed(obtainMessage(CountdownTimer.WHAT), millisLeft);
            } else {
                long lastTickStart = SystemClock.elapsedRealtime();
                if (owner.display != null) {
                    // Shows whole seconds, truncated: 2999 ms left displays 2.
                    owner.display.setText(millisLeft / 1000 + "");
                }
                owner.onTick(millisLeft);

                // take into account user's onTick taking time to
                // execute
                long delay = lastTickStart + owner.intervalMs - SystemClock.elapsedRealtime();

                // special case: user's onTick took more than interval to
                // complete, skip to next interval
                while (delay < 0)
                    delay += owner.intervalMs;

                // Example: with a 1000 ms interval and an onTick that takes 2300 ms, delay starts
                // at -1300 and becomes 700, which keeps ticks on the interval grid.
                sendMessageDelayed(obtainMessage(CountdownTimer.WHAT), delay);
            }
        }
    }
}
