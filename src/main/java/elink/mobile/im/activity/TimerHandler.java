/*
 * Handles the recording timer's messages on the handler's thread. Message 1 redraws the volume
 * image, and message 0 ends a recording that reached the time limit.
 */
package elink.mobile.im.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

class TimerHandler extends Handler {
    final ChatTimerRunnable runnable;

    TimerHandler(ChatTimerRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        // 更新录音音量图片
        case 1:
            runnable.chatFragment.updateRecordImage();
            break;
        // 录音超时
        case 0:
            // Checked again because the state may have left stateRecording between the time the
            // message was posted and the time it is handled.
            if (ChatFragment.recordState == ChatFragment.stateRecording) {
                ChatFragment.recordState = ChatFragment.stateIdle;
                if (runnable.chatFragment.recordDialog.isShowing()) {
                    runnable.chatFragment.recordDialog.dismiss();
                }
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    runnable.chatFragment.recorder.stop();
                    ChatFragment.recordAmplitude = 0;
                } catch (IOException e1) {
                    Log.e(ChatFragment.TAG, "", e1);
                }
                // A recording shorter than one second, such as 0.8 s after four ticks, shows the
                // short-recording toast.
                if (ChatFragment.recordDuration < 1) {
                    runnable.chatFragment.showShortRecordToast();
                    ChatFragment.recordState = ChatFragment.stateIdle;
                }
            }
            break;
        }
    }
}
