/*
 * Opens TranspondActivity for the message behind a ChatMessageAdapter long-press menu, then closes
 * the adapter's popup. The extras carry the message's remote id as "msgID" and "emp" as "type".
 * The launch uses the activity supplied at construction rather than one looked up from the
 * adapter.
 */
package elink.mobile.im.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import elink.mobile.im.activity.TranspondActivity;

class ForwardEmpClickListener implements View.OnClickListener {

    final ChatMessageAdapter.MessageLongClickListener holder;
    final Activity activity;

    ForwardEmpClickListener(ChatMessageAdapter.MessageLongClickListener holder, Activity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity,
                TranspondActivity.class);
        Bundle bd = new Bundle();
        //当前单信息的标识
        bd.putString("msgID", holder.message.getRemoteId());
        bd.putString("type", "emp");
        intent.putExtras(bd);
        activity.startActivity(intent);
        holder.adapter.popupWindow.dismiss();

    }
}
