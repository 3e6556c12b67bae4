package elink.mobile.im.activity;

import android.os.Handler;
import android.util.Log;

class ProgressTimerRunnable implements Runnable {
    final TogetherChatActivity activity;
    Handler handler;

    ProgressTimerRunnable(TogetherChatActivity activity) {
        this.activity = activity;
        this.handler = new ProgressHandler(this);
    }

    // Polls the recorder every 200 ms while recording; message 0 stops at the limit, message 1 refreshes the volume.
    @Override
    public void run() {
        // Duration restarts at zero and grows by 0.2 per 200 ms tick, so five ticks add one
        // second.
        TogetherChatActivity.recordDuration = 0;
        while (TogetherChatActivity.recordState == TogetherChatActivity.recordStateActive) {
            // A maximum of 0 means no limit. Once the limit is reached, message 0 is sent
            // once and the loop ends; the handler leaves the active state.
            if (TogetherChatActivity.recordDuration >= TogetherChatActivity.maxRecordDuration
                    && TogetherChatActivity.maxRecordDuration != 0) {
                handler.sendEmptyMessage(0);
                break;
            } else {
                try {
                    Thread.sleep(200);
                    TogetherChatActivity.recordDuration += 0.2;
                    // Checked again after the sleep, because recording may have stopped in the
                    // meantime.
                    if (TogetherChatActivity.recordState == TogetherChatActivity.recordStateActive) {
                        TogetherChatActivity.recordAmplitude = activity.voiceRecorder.getMaxAmplitude();
                        handler.sendEmptyMessage(1);
                    }
                } catch (InterruptedException ex) {
                    Log.e(activity.tag, "", ex);
                }
            }
        }
    }
}
