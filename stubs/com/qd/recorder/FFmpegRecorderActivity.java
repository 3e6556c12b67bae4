// Plain stand-in for the FFmpeg/JavaCV video recorder Activity (not available): the "recording"
// is a small file written when the screen opens. The user sends or discards it; the result
// carries the extras the callers read: "path" (the file) and "sendVideo" ("1" send, "0" discard).
package com.qd.recorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FFmpegRecorderActivity extends Activity {

    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoFile = record();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView info = new TextView(this);
        info.setGravity(Gravity.CENTER);
        info.setText(videoFile != null ? videoFile.getAbsolutePath() : "");
        layout.addView(info);
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishWith(videoFile != null ? "1" : "0");
            }
        });
        layout.addView(send);
        Button discard = new Button(this);
        discard.setText("取消");
        discard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishWith("0");
            }
        });
        layout.addView(discard);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        finishWith("0");
    }

    private void finishWith(String sendVideo) {
        Intent data = new Intent();
        data.putExtra("path", videoFile != null ? videoFile.getAbsolutePath() : "");
        data.putExtra("sendVideo", sendVideo);
        setResult(RESULT_OK, data);
        finish();
    }

    /** Writes the stand-in recording; null when no file could be written. */
    private File record() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        File file = new File(dir, "VID" + stamp + ".mp4");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(("recording " + stamp + "\n").getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
