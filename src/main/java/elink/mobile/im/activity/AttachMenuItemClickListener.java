/*
 * Handles a tap in the bottom attach menu, choosing by the tapped position. Position 0 opens a
 * multi-select gallery whose result reaches the activity's galleryCallback. Position 1 starts the
 * camera with an output file in the camera directory. Position 2 shows the file dialog and wires
 * its list, check state and buttons. All state is read from and written to the SelfChatActivity
 * passed in. The listeners created for the dialog get this object and reach the activity through
 * its activity field.
 */
package elink.mobile.im.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import elink.mobile.im.adapter.FileListAdapter;
import elink.mobile.im.entity.TaskBundle;
import elink.mobile.im.contact.UserProfile;
import elink.mobile.im.util.DeviceUtil;
import elink.mobile.im.util.StoragePaths;

import java.io.File;
import java.util.List;

/**
 * 底部弹出附件菜单列表项目点击事件监听器（拍照、 从图库选择图片、选择传送文件）
 */
class AttachMenuItemClickListener implements AdapterView.OnItemClickListener {
    final SelfChatActivity activity;

    AttachMenuItemClickListener(SelfChatActivity mainPage) {
        this.activity = mainPage;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        switch (arg2) {
        case 0: // gallery
            // Request code 0 must match the check in GalleryCallback, which drops results with any
            // other code; 9 caps how many images can be picked at once.
            GalleryFinal.openGalleryMuti(0, 9, activity.galleryCallback);
            break;
        case 1: // camera
            if (DeviceUtil.isSdCardMounted()) {
                // The photo name is built from the same instant stored in lastActionTime, so both
                // describe one capture; dateFormat decides the exact text.
                activity.lastActionTime = System.currentTimeMillis();
                activity.imageName = "IMG" + activity.dateFormat.format(activity.lastActionTime) + ".jpg";
                try {
                    // mkdirs also creates missing parent folders, and its result is not checked
                    // before the intent is built.
                    File imgDir = new File(StoragePaths.cameraPath);
                    if (!imgDir.exists()) {
                        imgDir.mkdirs();
                    }

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera app is told to write the picture to imgDir/imageName, so the file
                    // path is fixed before the capture starts.
                    final Uri uri = Uri.fromFile(new File(imgDir, activity.imageName));
                    intent.putExtra("orientation", 0);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // The activity's onActivityResult receives this capture under request code 1;
                    // the file explorer in OpenFileExplorerListener uses 2, so the two results can
                    // be told apart.
                    activity.startActivityForResult(intent, 1);
                } catch (ActivityNotFoundException ex) {
                    // Only ActivityNotFoundException is caught, which is thrown when no installed
                    // app handles the capture intent.
                    Toast.makeText(activity, "没有找到储存目录", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(activity, "无SD卡无法发送照片！", Toast.LENGTH_LONG).show();
            }
            break;
        case 2: // 选择传送文件
            activity.fileDialog.show();
            ImageView cancelBtn = (ImageView) activity.fileDialog.findViewById(R.id.cancel);
            cancelBtn.setOnClickListener(new DialogCancelListener2(this));
            Button sureBtn = (Button) activity.fileDialog.findViewById(R.id.sure);
            // loadGroups runs before fileGroups is read in the loop below and before it is given
            // to the adapter.
            activity.loadGroups();
            activity.expandableListView = (ExpandableListView) activity.fileDialog.findViewById(R.id.linkman_list);
            // Every listed entry starts unchecked, keyed by its file record id; bundles with null
            // or empty item lists are skipped.
            for (TaskBundle taskBundle : activity.fileGroups) {
                List<UserProfile> up = taskBundle.getItems();
                if (up == null || up.isEmpty()) {
                    continue;
                }
                for (UserProfile fileModel : up) {
                    activity.itemMap.put(fileModel.getFileID(), false);
                }
            }
            // The adapter holds the same itemMap object that LinkmanChildClickListener3 flips and
            // passes back through setData.
            activity.fileListAdapter = new FileListAdapter(activity, activity.fileGroups, activity.itemMap);
            View headView = new View(activity);
            // The empty header is added before setAdapter, the order ListView needs for header
            // views. It does not shift the group and child positions that child clicks report.
            activity.expandableListView.addHeaderView(headView);
            activity.expandableListView.setAdapter(activity.fileListAdapter);
            // Passing null removes the default expand arrow from each group row.
            activity.expandableListView.setGroupIndicator(null);
            activity.bindTopGroup();
            // Child clicks report group and child positions, which the listener uses directly as
            // indexes into fileGroups.
            activity.expandableListView.setOnChildClickListener(new LinkmanChildClickListener3(this));
            sureBtn.setOnClickListener(new SendSelectedFilesListener(this));
            // 从文件浏览器选择文件
            RelativeLayout openOtherFileLayout = (RelativeLayout) activity.fileDialog.findViewById(R.id.open);
            openOtherFileLayout.setOnClickListener(new OpenFileExplorerListener(this));
            break;
        default:
            break;
        }
    }
}
