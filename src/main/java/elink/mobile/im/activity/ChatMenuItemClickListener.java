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
    final ChatFragment demo;

    ChatMenuItemClickListener(ChatFragment demo) {
        this.demo = demo;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        switch (position) {
        case 0:
            GalleryFinal.openGalleryMuti(0, 9, demo);
            break;
        case 1:
            if (DeviceUtil.isSdCardMounted()) {
                demo.recordStartTime = System.currentTimeMillis();
                demo.imageName = "IMG"
                        + demo.timeFormat.format(demo.recordStartTime)
                        + ".jpg";
                try {
                    // 照片保存路径
                    File file = new File(StoragePaths.cameraPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // 启动照相程序
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri uri = Uri.fromFile(new File(file, demo.imageName));
                    intent.putExtra("orientation", 0);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    demo.startActivityForResult(intent, 1);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(demo, "没有找到储存目录",
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(demo, "无SD卡无法发送照片！", Toast.LENGTH_LONG)
                        .show();
            }
            break;
        case 2:
            demo.fileDialog.show();
            ImageView exitButton = (ImageView) demo.fileDialog
                    .findViewById(R.id.cancel);
            exitButton.setOnClickListener(new CancelClickListener(this));
            Button sureButton = (Button) demo.fileDialog
                    .findViewById(R.id.sure);
            demo.buildTimeGroups();

            demo.expandableList = (ExpandableListView) demo.fileDialog
                    .findViewById(R.id.linkman_list);
            for (TaskBundle task : demo.groupItems) {
                List<UserProfile> userList = task.getItems();
                if (userList != null && !userList.isEmpty()) {
                    for (UserProfile profile : userList) {
                        ChatFragment.recordMap.put(profile.getNickname(),
                                false);
                    }
                }
            }
            demo.groupAdapter = new FileListAdapter(demo,
                    demo.groupItems, ChatFragment.recordMap);
            View header = new View(demo);
            demo.expandableList.addHeaderView(header);
            demo.expandableList.setAdapter(demo.groupAdapter);
            demo.expandableList.setGroupIndicator(null);
            demo.initExpandableList();
            demo.expandableList
                    .setOnChildClickListener(new LinkmanChildClickListener(this));
            sureButton.setOnClickListener(new SendFilesClickListener(this));
            RelativeLayout selectFileDir = (RelativeLayout) demo.fileDialog
                    .findViewById(R.id.open);
            selectFileDir.setOnClickListener(new OpenDirClickListener(this));
            break;
        case 3:
            // 跳到录制视频的 Activity
            Intent it = new Intent(demo,
                    FFmpegRecorderActivity.class);
            demo.startActivityForResult(it, 5);
            break;
        case 4:
            UUID contactsId = UUID.randomUUID();
            UUID contactId = demo.friendUser.getUserId();
            demo.addLocalMessage(contactsId.toString(),
                    "1", "发送了一个抖动窗口!",
                    System.currentTimeMillis(), 0);

            Vibrator vibrator = (Vibrator) demo
                    .getSystemService(Service.VIBRATOR_SERVICE);
            long milliseconds = 1000;
            vibrator.vibrate(milliseconds);

            Protocol0x0601 shakeProtocol = new Protocol0x0601();
            short count = (short) 257;
            shakeProtocol.setCount(count);
            shakeProtocol.setDeviceId(contactId);
            shakeProtocol.setChannel((byte) 1);
            byte[] payload = new byte[] {};
            shakeProtocol.setPayload(payload);
            EventBus.getInstance().post(shakeProtocol);

            ImProtocolHandler imProtocolHandler = new ImProtocolHandler(
                    BaseApplication.getInstance());
            imProtocolHandler.saveLocalMessage(contactId.toString(),
                    contactsId.toString(), "1",
                    "发送了一个抖动窗口!", System.currentTimeMillis(), 0);
            break;
        case 5:
            demo.signMode = true;
            demo.cancelSignButton.setVisibility(View.VISIBLE);
            demo.expressionButton.setVisibility(View.GONE);
            demo.sendButton.setVisibility(View.VISIBLE);
            demo.addButton.setImageResource(R.drawable.add_sign);
            demo.inputStateButton.setVisibility(View.GONE);
            demo.inputEdit
                    .setBackgroundResource(R.drawable.input_keyboard_shapes_sign);
            demo.addPanel.setVisibility(View.GONE);
            demo.expressionLayout.setVisibility(View.GONE);
            break;
        }
    }
}
