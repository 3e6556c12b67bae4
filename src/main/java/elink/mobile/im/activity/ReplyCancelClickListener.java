package elink.mobile.im.activity;

import android.content.DialogInterface;

// 签收回复：取消，不带回复内容直接签收
class ReplyCancelClickListener implements DialogInterface.OnClickListener {

    final ChatFragment fragment;
    final String messageId;

    ReplyCancelClickListener(ChatFragment chatFragment, String messageId) {
        this.fragment = chatFragment;
        this.messageId = messageId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.sendMessageAction(messageId, null);
        dialog.dismiss();
    }
}
