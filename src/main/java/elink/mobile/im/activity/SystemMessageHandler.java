/*
 * Handles messages posted to the handler that SystemMessagesServiceConnection gives the service.
 * For what 1792 carrying a non-null Protocol0x0700, it appends a NoteRecord, refreshes the list,
 * scrolls to the last row and marks system messages as read. Any other what value is ignored.
 */
package elink.mobile.im.activity;

import android.os.Handler;
import android.os.Message;

import elink.mobile.im.entity.NoteRecord;
import elink.mobile.im.protocol.response.Protocol0x0700;

class SystemMessageHandler extends Handler {
    final SystemMessagesActicity activity;

    SystemMessageHandler(SystemMessagesActicity mainPage) {
        this.activity = mainPage;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1792:
                Protocol0x0700 protocol = (Protocol0x0700) msg.obj;
                if (protocol != null) {
                    // 获取最新消息添加到数据集合
                    NoteRecord noteRecord = new NoteRecord();
                    // The long literal 1000l makes the product a long, so a value such as
                    // 1,700,000,000 scales to 1,700,000,000,000 without int overflow. The same
                    // time is used for created and modified.
                    noteRecord.setModified(protocol.getValue() * 1000l);
                    noteRecord.setBody(protocol.getDescription());
                    noteRecord.setCreated(protocol.getValue() * 1000l);
                    noteRecord.setAuthor(protocol.getName());

                    activity.messageList.add(noteRecord);
                    activity.messageAdapter.notifyDataSetChanged();
                    // getCount() - 1 selects the last row, the entry just added.
                    activity.listView.setSelection(activity.listView.getCount() - 1);

                    // 新消息都设置为已读状态
                    activity.database.setSystemMessagesRead((byte) 1);
                }
                break;
        }
    }
}
