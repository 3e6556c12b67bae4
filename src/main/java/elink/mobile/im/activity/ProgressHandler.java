/*
 * Receives timer messages from ProgressTimerRunnable on the thread whose Looper created it.
 * Message 0 ends a recording that reached its time limit, and message 1 refreshes the volume
 * image.
 */
package elink.mobile.im.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

class ProgressHandler extends Handler {
    final ProgressTimerRunnable owner;

    ProgressHandler(ProgressTimerRunnable runnable) {
        super();
        this.owner = runnable;
    }

    @Override
    public void handleMessage(Message m) {
        switch (m.what) {
            case 0:
                // Acts only while recording is still active, so a recording that has already
                // stopped is not stopped again.
                if (TogetherChatActivity.recordState == TogetherChatActivity.recordStateActive) {
                    TogetherChatActivity.recordState = TogetherChatActivity.recordStateIdle;
                    if (owner.activity.recordDialog.isShowing()) {
                        owner.activity.recordDialog.dismiss();
                    }
                    try {
                        owner.activity.voiceRecorder.stop();
                        TogetherChatActivity.recordAmplitude = 0.0;
                    } catch (IOException ex) {
                        Log.e(owner.activity.tag, "", ex);
                    }
                    // A recording shorter than one second triggers the short-recording toast.
                    if (TogetherChatActivity.recordDuration < 1.0) {
                        owner.activity.showShortRecordToast();
                        TogetherChatActivity.recordState = TogetherChatActivity.recordStateIdle;
                    }
                }
                break;
            case 1:
                owner.activity.updateVolumeImage();
                break;
        }
    }
}
