/*
 * ExpressionSpan drawn from resourceId inside a ChatMessageAdapter2 message. A tap opens
 * PictureActivity from the adapter's activity with resId in the "resId" extra. The drawn id and
 * the forwarded id are separate arguments and may differ.
 */
package elink.mobile.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import elink.mobile.im.activity.PictureActivity;
import elink.mobile.im.view.ExpressionSpan;

class ResPictureClickListener2 extends ExpressionSpan {
    final ChatMessageAdapter2 owner;
    final int resId;

    ResPictureClickListener2(ChatMessageAdapter2 owner, Context context, int resourceId, int resId) {
        super(context, resourceId);
        this.owner = owner;
        this.resId = resId;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("resId", resId);
        intent.setClass(owner.activity, PictureActivity.class);
        owner.activity.startActivity(intent);
    }
}
