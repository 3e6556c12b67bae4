/*
 * Hands the contact list emitted by the Rx build step to the fragment's handler as a Message, with
 * what set to -36865 and the list as obj.
 */
package elink.mobile.im.activity;

import android.os.Message;

import elink.mobile.im.entity.ContactBundle;

import java.util.List;

// 将加载好的联系人列表通过 handler 发送给界面
class LinkmanListCallback implements rx.functions.Action1 {

    final LinkmanFragment fragment;

    LinkmanListCallback(LinkmanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Object arg) {
        List<ContactBundle> list = (List<ContactBundle>) arg;
        sendList(list);
    }

    public void sendList(List<ContactBundle> list) {
        Message message = new Message();
        message.what = -36865;
        message.obj = list;
        // sendMessage queues the message on the handler's looper, so the list is used there rather
        // than on the emitting thread.
        fragment.handler.sendMessage(message);
    }
}
