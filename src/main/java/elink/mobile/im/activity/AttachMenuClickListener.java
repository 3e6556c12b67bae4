/*
 * Handles taps on the chat's attach menu by position. Position 0 opens the GalleryFinal multi-pick
 * gallery, 1 launches the system camera and has it write into the camera folder, 2 fills and shows
 * the file-selection dialog, and 3 starts FFmpegRecorderActivity. Camera and video results return
 * to the activity's onActivityResult under request codes 1 and 5. The dialog's nested listeners
 * reach the activity through this object's activity field. They share the static messageCache
 * selection map and the pendingItems list with ContactSelectListener.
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

import com.qd.recorder.FFmpegRecorderActivity;

import elink.mobile.im.adapter.FileListAdapter;
import elink.mobile.im.contact.UserProfile;
import elink.mobile.im.entity.TaskBundle;
import elink.mobile.im.util.DeviceUtil;
import elink.mobile.im.util.StoragePaths;

import java.io.File;
import java.util.Iterator;
import java.util.List;

class AttachMenuClickListener implements AdapterView.OnItemClickListener {
    final TogetherChatActivity activity;

    AttachMenuClickListener(TogetherChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions other than 0 to 3 match no case and do nothing.
        switch (position) {
            case 0:
                cn.finalteam.galleryfinal.GalleryFinal.openGalleryMuti(0, 9, activity);
                break;
            case 1:
                if (DeviceUtil.isSdCardMounted()) {
                    // The capture time becomes part of the file name, and the name is stored on
                    // the activity before the camera starts. imageName names the same file that is
                    // passed below as EXTRA_OUTPUT.
                    activity.recordStartTime = System.currentTimeMillis();
                    activity.imageName = "IMG" + activity.timeFormat.format(Long.valueOf(activity.recordStartTime)) + ".jpg";
                    try {
                        File cameraFolder = new File(StoragePaths.cameraPath);
                        if (!cameraFolder.exists()) {
                            // Creates the whole folder chain when it is absent.
                            cameraFolder.mkdirs();
                        }
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri imageUri = Uri.fromFile(new File(cameraFolder, activity.imageName));
                        cameraIntent.putExtra("orientation", 0);
                        // With EXTRA_OUTPUT the camera app writes the full image to imageUri
                        // instead of returning a thumbnail in the result intent.
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        activity.startActivityForResult(cameraIntent, 1);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, "没有找到储存目录", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(activity, "无SD卡无法发送照片！", Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                activity.fileSelectDialog.show();
                ImageView cancelBtn = (ImageView) activity.fileSelectDialog.findViewById(R.id.cancel);
                cancelBtn.setOnClickListener(new DialogDismissListener2(this));
                Button sureBtn = (Button) activity.fileSelectDialog.findViewById(R.id.sure);
                // dateGroups is rebuilt before the loop below, so the selection map is seeded from
                // the current groups.
                activity.buildDateGroups();
                activity.groupListView = (ExpandableListView) activity.fileSelectDialog.findViewById(R.id.linkman_list);
                Iterator iter = activity.dateGroups.iterator();
                while (iter.hasNext()) {
                    TaskBundle group = (TaskBundle) iter.next();
                    List items = group.getItems();
                    if (items != null && !items.isEmpty()) {
                        Iterator itemIter = items.iterator();
                        while (itemIter.hasNext()) {
                            UserProfile profile = (UserProfile) itemIter.next();
                            // Every listed file starts unselected, keyed by its file ID.
                            // ContactSelectListener later flips these flags, so each opening of
                            // the dialog resets earlier choices for the listed files.
                            TogetherChatActivity.messageCache.put(profile.getFileID(), false);
                        }
                    }
                }
                activity.expandAdapter = new FileListAdapter(activity, activity.dateGroups, TogetherChatActivity.messageCache);
                View divider = new View(activity);
                // The empty View becomes a header row. ListView has long required header views to
                // be added before setAdapter.
                activity.groupListView.addHeaderView(divider);
                activity.groupListView.setAdapter(activity.expandAdapter);
                // Null removes the default expand/collapse arrow from group rows.
                activity.groupListView.setGroupIndicator(null);
                activity.initGroupListeners();
                activity.groupListView.setOnChildClickListener(new ContactSelectListener(this));
                // The sure button and the open row get their listeners only after the adapter and
                // the selection map are ready.
                sureBtn.setOnClickListener(new SendPendingFilesListener(this));
                RelativeLayout filePicker = (RelativeLayout) activity.fileSelectDialog.findViewById(R.id.open);
                filePicker.setOnClickListener(new OpenFileExplorerListener2(this));
                break;
            case 3:
                Intent videoIntent = new Intent(activity, FFmpegRecorderActivity.class);
                activity.startActivityForResult(videoIntent, 5);
                break;
        }
    }
}
