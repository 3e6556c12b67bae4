package elink.mobile.im.activity;

import android.content.DialogInterface;
import android.widget.EditText;

// 签收回复：确定，发送回复内容
class ReplyConfirmClickListener implements DialogInterface.OnClickListener {

    final ChatFragment fragment;
    final EditText replyEdit;
    final String messageId;

    ReplyConfirmClickListener(ChatFragment chatFragment, EditText replyEdit, String messageId) {
        this.fragment = chatFragment;
        this.replyEdit = replyEdit;
        this.messageId = messageId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.sendMessageAction(messageId, replyEdit.getText().toString());
        dialog.dismiss();
    }
}
