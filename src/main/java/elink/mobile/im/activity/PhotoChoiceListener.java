/*
 * Handles a two-item photo dialog. Item 0 takes a new picture with the camera app, and any other
 * item opens the GalleryFinal picker with arguments 6 and 1. The camera path matches the chat
 * menu's camera option: it writes to a time-named file under cameraPath and returns on request
 * code 1.
 */
package elink.mobile.im.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;

import elink.mobile.im.util.DeviceUtil;
import elink.mobile.im.util.StoragePaths;

import java.io.File;

class PhotoChoiceListener implements DialogInterface.OnClickListener {
    final ChatFragment chatFragment;

    PhotoChoiceListener(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            if (DeviceUtil.isSdCardMounted()) {
                // The name is IMG, then the start time formatted by timeFormat, then .jpg, and it
                // is kept on the fragment next to the start time.
                chatFragment.recordStartTime = System.currentTimeMillis();
                chatFragment.imageName = "IMG"
                        + chatFragment.timeFormat.format(chatFragment.recordStartTime)
                        + ".jpg";
                try {
                    // 照片保存路径
                    File file = new File(StoragePaths.cameraPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // 启动照相程序
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri uri = Uri.fromFile(new File(file, chatFragment.imageName));
                    intent.putExtra("orientation", 0);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    chatFragment.startActivityForResult(intent, 1);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(chatFragment, "没有找到储存目录",
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(chatFragment, "无SD卡无法发送照片！",
                        Toast.LENGTH_LONG).show();
            }
        } else {
            // 启动相册程序
            GalleryFinal.openGalleryMuti(6, 1, chatFragment);
        }
        // Runs after every branch, including the toasts and the caught exception, so the dialog
        // closes after any choice.
        dialog.dismiss();
    }
}
