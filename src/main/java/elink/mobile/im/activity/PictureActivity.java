/*
 * Shows one chat image full screen in a zoomable PhotoView, loaded with Glide. The source is
 * chosen in order: first the file named by localPath in the chat file cache, then url taken as a
 * local file path, then the drawable from the resId extra, with a default drawable when that extra
 * is absent.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.finalteam.galleryfinal.widget.zoonview.PhotoView;

import com.bumptech.glide.Glide;

import elink.mobile.im.util.StoragePaths;

import java.io.File;

public class PictureActivity extends Activity {
    private PhotoView photoView;
    private String url;
    private String isSend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_picture);
        photoView = (PhotoView) findViewById(R.id.picture);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        isSend = intent.getStringExtra("isSend");
        String localPath = intent.getStringExtra("localPath");
        File localFile = new File(StoragePaths.chatFileCachePath + localPath);
        // url is tried only when the cached file is missing, and it is opened as a file path, not
        // fetched from the network.
        if (!localFile.exists() && url != null) {
            localFile = new File(url);
        }

        if (localFile.exists()) {
            Glide.with(this).load(localFile).dontAnimate().into(photoView);
        } else {
            int resId = intent.getIntExtra("resId", R.drawable.expression);
            Glide.with(this).load(Integer.valueOf(resId)).dontAnimate().into(photoView);
        }
        super.onCreate(savedInstanceState);
    }
}
