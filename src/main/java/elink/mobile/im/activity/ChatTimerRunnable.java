/*
 * Times a voice recording on a background thread for as long as the fragment's static recordState
 * equals stateRecording, and reports to the UI through its handler.
 */
package elink.mobile.im.activity;

import android.os.Handler;
import android.util.Log;

class ChatTimerRunnable implements Runnable {
    Handler handler;
    final ChatFragment chatFragment;

    ChatTimerRunnable(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
        // Created here, so the handler is tied to the Looper of whichever thread builds this
        // runnable.
        handler = new TimerHandler(this);
    }

    public void run() {
        ChatFragment.recordDuration = 0;
        while (ChatFragment.recordState == ChatFragment.stateRecording) {
            // A maxRecordSeconds of 0 means no limit. With a limit of 60 seconds, the limit is
            // reached after about 300 ticks of 0.2 s, and message 0 signals the timeout.
            if (ChatFragment.recordDuration >= ChatFragment.maxRecordSeconds
                    && ChatFragment.maxRecordSeconds != 0) {
                // 录音超时
                handler.sendEmptyMessage(0);
                break;
            } else {
                try {
                    Thread.sleep(200);
                    ChatFragment.recordDuration += 0.2;
                    if (ChatFragment.recordState == ChatFragment.stateRecording) {
                        ChatFragment.recordAmplitude = chatFragment.recorder
                                .getMaxAmplitude();
                        // 更新录音音量图片
                        handler.sendEmptyMessage(1);
                    }
                } catch (InterruptedException e) {
                    Log.e(ChatFragment.TAG, "", e);
                }
            }
        }
    }
}
