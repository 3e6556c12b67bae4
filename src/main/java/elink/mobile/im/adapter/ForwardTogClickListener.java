/*
 * Starts TranspondActivity from the ChatMessageAdapter2's own activity with the long-pressed
 * message's identifiers in a Bundle, then closes the adapter's popup. Unlike the emp forwarders,
 * it identifies the message by its message id rather than its remote id.
 */
package elink.mobile.im.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import elink.mobile.im.activity.TranspondActivity;

class ForwardTogClickListener implements View.OnClickListener {

    final ChatMessageAdapter2.MessageLongClickListener holder;

    ForwardTogClickListener(ChatMessageAdapter2.MessageLongClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(holder.adapter.activity,
                TranspondActivity.class);
        // Here "msgID" is filled from getMessageId(), and "tog" is passed as "type".
        Bundle bd = new Bundle();
        //当前单信息的标识
        bd.putString("msgID", holder.message.getMessageId());
        bd.putString("type", "tog");
        intent.putExtras(bd);
        holder.adapter.activity.startActivity(intent);
        holder.adapter.popupWindow.dismiss();
    }
}
