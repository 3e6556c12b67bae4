/*
 * ExpressionSpan drawn from the drawable resourceId inside a ChatMessageAdapter message. A tap
 * opens PictureActivity with resId in the "resId" extra. The two ids are separate arguments, so
 * the viewer may receive a different id from the one drawn inline. Nothing starts if the activity
 * reference yields null.
 */
package elink.mobile.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import elink.mobile.im.activity.PictureActivity;
import elink.mobile.im.view.ExpressionSpan;

class ResPictureClickListener extends ExpressionSpan {
    final ChatMessageAdapter owner;
    final int resId;

    ResPictureClickListener(ChatMessageAdapter owner, Context context, int resourceId, int resId) {
        super(context, resourceId);
        this.owner = owner;
        this.resId = resId;
    }

    @Override
    public void onClick(View v) {
        Activity activity = (Activity) owner.activityRef.get();
        if (activity != null) {
            Intent intent = new Intent();
            intent.putExtra("resId", resId);
            intent.setClass(activity, PictureActivity.class);
            activity.startActivity(intent);
        }
    }
}
