/*
 * Handles taps on the chat add-menu by position, acting only through the owning chat fragment's
 * fields and methods. The picker, camera and video choices start other screens whose results
 * return to the fragment by request code. The file choice resets and wires the file dialog. The
 * shake choice saves a local message, vibrates and posts a protocol message. The last choice
 * switches the input into sign mode.
 */
package elink.mobile.im.activity;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;

import com.qd.recorder.FFmpegRecorderActivity;

import elink.mobile.im.adapter.FileListAdapter;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.contact.UserProfile;
import elink.mobile.im.entity.TaskBundle;
import elink.mobile.im.protocol.request.Protocol0x0601;
import elink.mobile.im.service.ImProtocolHandler;
import elink.mobile.im.util.DeviceUtil;
import elink.mobile.im.util.EventBus;
import elink.mobile.im.util.StoragePaths;

import java.io.File;
import java.util.List;
import java.util.UUID;

/***************************************************************************************
 * 
 * 目的：菜单项被点击监听器
 * 
 ***************************************************************************************
 */
class ChatMenuItemClickListener implements AdapterView.OnItemClickListener {
    final ChatFragment chatFragment;

    ChatMenuItemClickListener(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Positions 0 to 5 each start one action; any other position does nothing.
        switch (position) {
        case 0:
            // Opens the GalleryFinal multi-image picker with arguments 0 and 9, passing the
            // fragment.
            GalleryFinal.openGalleryMuti(0, 9, chatFragment);
            break;
        case 1:
            if (DeviceUtil.isSdCardMounted()) {
                // The start time also stamps the photo name, and the file-send path overwrites the
                // same field.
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
                    // With EXTRA_OUTPUT set, the camera app writes the image to this file, and the
                    // result comes back on request code 1.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    chatFragment.startActivityForResult(intent, 1);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(chatFragment, "没有找到储存目录",
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(chatFragment, "无SD卡无法发送照片！", Toast.LENGTH_LONG)
                        .show();
            }
            break;
        case 2:
            chatFragment.fileDialog.show();
            ImageView exitButton = (ImageView) chatFragment.fileDialog
                    .findViewById(R.id.cancel);
            exitButton.setOnClickListener(new CancelClickListener(this));
            Button sureButton = (Button) chatFragment.fileDialog
                    .findViewById(R.id.sure);
            // Called before the loop and the adapter below, which both read groupItems.
            chatFragment.buildTimeGroups();

            chatFragment.expandableList = (ExpandableListView) chatFragment.fileDialog
                    .findViewById(R.id.linkman_list);
            // Each opening resets every listed file to unselected in the static recordMap, keyed
            // by file ID. Null or empty groups are skipped, and files that share an ID share one
            // entry.
            for (TaskBundle task : chatFragment.groupItems) {
                List<UserProfile> userList = task.getItems();
                if (userList != null && !userList.isEmpty()) {
                    for (UserProfile profile : userList) {
                        ChatFragment.recordMap.put(profile.getFileID(),
                                false);
                    }
                }
            }
            chatFragment.groupAdapter = new FileListAdapter(chatFragment,
                    chatFragment.groupItems, ChatFragment.recordMap);
            // The empty header is added before setAdapter, which is the order older ListView
            // versions require.
            View header = new View(chatFragment);
            chatFragment.expandableList.addHeaderView(header);
            chatFragment.expandableList.setAdapter(chatFragment.groupAdapter);
            chatFragment.expandableList.setGroupIndicator(null);
            chatFragment.initExpandableList();
            // Child taps toggle a file's selection, the confirm button sends the selection, and
            // the open row browses the SD card.
            chatFragment.expandableList
                    .setOnChildClickListener(new LinkmanChildClickListener(this));
            sureButton.setOnClickListener(new SendFilesClickListener(this));
            RelativeLayout selectFileDir = (RelativeLayout) chatFragment.fileDialog
                    .findViewById(R.id.open);
            selectFileDir.setOnClickListener(new OpenDirClickListener(this));
            break;
        case 3:
            // 跳到录制视频的 Activity
            Intent it = new Intent(chatFragment,
                    FFmpegRecorderActivity.class);
            // The recording comes back to the fragment with request code 5.
            chatFragment.startActivityForResult(it, 5);
            break;
        case 4:
            // One random UUID identifies this shake message in both the shown copy and the saved
            // copy.
            UUID contactsId = UUID.randomUUID();
            // The friend's employee ID is both the protocol's device ID and the ID the message is
            // saved under.
            UUID contactId = chatFragment.friendUser.getEmployeeId();
            chatFragment.addLocalMessage(contactsId.toString(),
                    "1", "发送了一个抖动窗口!",
                    System.currentTimeMillis(), 0);

            Vibrator vibrator = (Vibrator) chatFragment
                    .getSystemService(Service.VIBRATOR_SERVICE);
            long milliseconds = 1000;
            vibrator.vibrate(milliseconds);

            Protocol0x0601 shakeProtocol = new Protocol0x0601();
            // Every protocol field except the device ID is fixed: count 257, channel 1 and an
            // empty payload.
            short count = (short) 257;
            shakeProtocol.setCount(count);
            shakeProtocol.setDeviceId(contactId);
            shakeProtocol.setChannel((byte) 1);
            byte[] payload = new byte[] {};
            shakeProtocol.setPayload(payload);
            // Posting hands the message to the bus's subscribers, and nothing here waits for a
            // result.
            EventBus.getInstance().post(shakeProtocol);

            // A fresh handler saves the message. Its timestamp is read again, so it may differ by
            // a few milliseconds from the shown copy.
            ImProtocolHandler imProtocolHandler = new ImProtocolHandler(
                    BaseApplication.getInstance());
            imProtocolHandler.saveLocalMessage(contactId.toString(),
                    contactsId.toString(), "1",
                    "发送了一个抖动窗口!", System.currentTimeMillis(), 0);
            break;
        case 5:
            // Sign mode keeps the send button visible even when the input is empty, hides the
            // other input controls and both panels, and swaps the add button and input background
            // images.
            chatFragment.signMode = true;
            chatFragment.cancelSignButton.setVisibility(View.VISIBLE);
            chatFragment.expressionButton.setVisibility(View.GONE);
            chatFragment.sendButton.setVisibility(View.VISIBLE);
            chatFragment.addButton.setImageResource(R.drawable.add_sign);
            chatFragment.inputStateButton.setVisibility(View.GONE);
            chatFragment.inputEdit
                    .setBackgroundResource(R.drawable.input_keyboard_shapes_sign);
            chatFragment.addPanel.setVisibility(View.GONE);
            chatFragment.expressionLayout.setVisibility(View.GONE);
            break;
        }
    }
}
