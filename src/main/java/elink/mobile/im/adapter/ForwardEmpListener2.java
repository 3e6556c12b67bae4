/*
 * Starts TranspondActivity with the ChatMessageAdapter3 message's remote id under "msgID" and
 * "emp" under "type". The activity is taken from the adapter's reference, and the launch is
 * skipped when that reference yields null. The popup is still dismissed, so the menu closes
 * whether or not anything started.
 */
package elink.mobile.im.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import elink.mobile.im.activity.TranspondActivity;

class ForwardEmpListener2 implements View.OnClickListener {

    final ChatMessageAdapter3.MessageLongClickListener holder;

    ForwardEmpListener2(ChatMessageAdapter3.MessageLongClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        Activity activity = (Activity) holder.adapter.activityRef.get();
        if (activity != null) {
            Intent intent = new Intent(activity,
                    TranspondActivity.class);
            Bundle bd = new Bundle();
            //当前单信息的标识
            bd.putString("msgID", holder.message.getRemoteId());
            bd.putString("type", "emp");
            intent.putExtras(bd);
            activity.startActivity(intent);
        }
        holder.adapter.popupWindow.dismiss();
    }
}
