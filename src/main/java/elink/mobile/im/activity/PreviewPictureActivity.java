/*
 * Previews a photo just taken with the camera, named by the imageName extra, and prepares it to be
 * sent in chat. The send button and the original-image option each get their own listener, and
 * three Rx fields hold the callbacks for the processing steps. saveToGallery compresses the photo
 * into the chat file cache, while copyToGallery copies it there unchanged; both point the shared
 * pathHolder at the new file. The progress dialog cannot be cancelled, so the user waits until
 * processing ends.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioButton;

import rx.Subscriber;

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

    ui.widget.dialog.LoadingDialog progressDialog;

    RadioButton checkBox;

    /**
     * One PhotoInfo is reused across calls. It starts at the camera path, and each save or copy
     * moves its path and name to the cache file, so a later call reads from that file and not from
     * the camera original.
     */
    private cn.finalteam.galleryfinal.model.PhotoInfo pathHolder = new cn.finalteam.galleryfinal.model.PhotoInfo();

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

        Glide.with(this).load(StoragePaths.cameraPath + imageName).dontAnimate().into(photoView);

        sendButton = (Button) this.findViewById(R.id.sendBtn);
        sendButton.setOnClickListener(new PreviewSendClickListener(this));

        checkBox = (RadioButton) this.findViewById(R.id.CheckBox);
        checkBox.setOnClickListener(new OriginalImageToggleListener(this));

        progressDialog = new ui.widget.dialog.LoadingDialog.Builder(this).setMessage("处理中").setSize(30).build();
        progressDialog.setCancelable(false);

        pathHolder.setPhotoPath(StoragePaths.cameraPath + imageName);
        // Both ways of sending write into the chat file cache, which nothing else creates before a first download.
        new File(StoragePaths.chatFileCachePath).mkdirs();
    }

    @Override
    protected void onStart() {
        // The media scanner broadcast on each start lets the new photo appear in the device
        // gallery.
        Uri data = Uri.fromFile(new File(StoragePaths.cameraPath + imageName));
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data);
        this.sendBroadcast(intent);
        super.onStart();
    }

    /**
     * The compressor writes to a fixed file named temp in the cache. That file is then renamed to
     * a name FileUtils builds from it, so the final name comes from the compressed output.
     */
    final cn.finalteam.galleryfinal.model.PhotoInfo saveToGallery() {
        ImageCompressor compressor = new ImageCompressor();
        ImageCompressor.CompressOptions compressOptions = new ImageCompressor.CompressOptions();
        compressOptions.inputPath = pathHolder.getPhotoPath();
        String tempPath = StoragePaths.chatFileCachePath + "temp";
        compressOptions.outputPath = tempPath;

        compressor.compressImage(compressOptions);

        File temp = new File(tempPath);
        String newName = FileUtils.buildFileName(temp);

        String newPath = StoragePaths.chatFileCachePath + newName;
        File newFile = new File(newPath);
        temp.renameTo(newFile);

        pathHolder.setFileName(newName);
        pathHolder.setPhotoPath(newPath);

        return pathHolder;
    }

    final cn.finalteam.galleryfinal.model.PhotoInfo copyToGallery() {

        // The name is built from the source photo, and the copy keeps the original bytes.
        String newName = FileUtils.buildFileName(new File(pathHolder.getPhotoPath()));
        File oldFile = new File(pathHolder.getPhotoPath());
        File newFile = new File(StoragePaths.chatFileCachePath + newName);

        FileUtils.copyFile(oldFile, newFile);

        pathHolder.setPhotoPath(StoragePaths.chatFileCachePath + newName);
        pathHolder.setFileName(newName);

        return pathHolder;
    }

    rx.Observable.OnSubscribe moveListener = new PreviewFirstCallback(this);

    rx.Observable.OnSubscribe copyListener = new PreviewSecondCallback(this);

    Subscriber callback = new PhotoResultSubscriber(this);
}
