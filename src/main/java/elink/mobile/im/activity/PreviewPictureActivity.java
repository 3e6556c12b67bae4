package elink.mobile.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioButton;

import c.g_2;

import cn.finalteam.galleryfinal.widget.zoonview.PhotoView;

import com.bumptech.glide.Glide;

import elink.mobile.im.attachment.FileUtils;
import elink.mobile.im.util.ImageCompressor;
import elink.mobile.im.util.StoragePaths;

import java.io.File;

public class PreviewPictureActivity extends Activity {
    private PhotoView photoView;
    private Button sendButton;

    protected boolean sending = false;
    String imageName;
    String tempName = "";

    a.a.a.b_2 progressDialog;

    RadioButton checkBox;

    private cn.finalteam.galleryfinal.b.b_2 pathHolder = new cn.finalteam.galleryfinal.b.b_2();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_picture);
        initViews();
    }

    private void initViews() {
        photoView = (PhotoView) this.findViewById(R.id.picture);

        Intent intent = this.getIntent();
        imageName = intent.getStringExtra("imageName");

        Glide.with(this).load(StoragePaths.cameraPath + imageName).d().into(photoView);

        sendButton = (Button) this.findViewById(R.id.sendBtn);
        sendButton.setOnClickListener(new PreviewSendClickListener(this));

        checkBox = (RadioButton) this.findViewById(R.id.CheckBox);
        checkBox.setOnClickListener(new OriginalImageToggleListener(this));

        progressDialog = new a.a.a.b_2.a_2(this).a("处理中").a(30).a();
        progressDialog.setCancelable(false);

        pathHolder.b(StoragePaths.cameraPath + imageName);
    }

    @Override
    protected void onStart() {
        Uri data = Uri.fromFile(new File(StoragePaths.cameraPath + imageName));
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data);
        this.sendBroadcast(intent);
        super.onStart();
    }

    final cn.finalteam.galleryfinal.b.b_2 saveToGallery() {
        ImageCompressor compressor = new ImageCompressor();
        ImageCompressor.CompressOptions compressOptions = new ImageCompressor.CompressOptions();
        compressOptions.inputPath = pathHolder.b();
        String tempPath = StoragePaths.chatFileCachePath + "temp";
        compressOptions.outputPath = tempPath;

        compressor.compressImage(compressOptions);

        File temp = new File(tempPath);
        String newName = FileUtils.buildFileName(temp);

        String newPath = StoragePaths.chatFileCachePath + newName;
        File newFile = new File(newPath);
        temp.renameTo(newFile);

        pathHolder.a(newName);
        pathHolder.b(newPath);

        return pathHolder;
    }

    final cn.finalteam.galleryfinal.b.b_2 copyToGallery() {

        String newName = FileUtils.buildFileName(new File(pathHolder.b()));
        File oldFile = new File(pathHolder.b());
        File newFile = new File(StoragePaths.chatFileCachePath + newName);

        FileUtils.copyFile(oldFile, newFile);

        pathHolder.b(StoragePaths.chatFileCachePath + newName);
        pathHolder.a(newName);

        return pathHolder;
    }

    c.b_2.a_2 moveListener = new PreviewFirstCallback(this);

    c.b_2.a_2 copyListener = new PreviewSecondCallback(this);

    g_2 callback = new PhotoResultSubscriber(this);
}
