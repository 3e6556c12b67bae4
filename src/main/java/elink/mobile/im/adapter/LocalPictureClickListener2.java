/*
 * ExpressionSpan that shows a bitmap in a ChatMessageAdapter2 message. A tap opens PictureActivity
 * from the adapter's activity field, passing the stored path in the "localPath" extra. The bitmap
 * shown and the path sent are passed in separately.
 */
package elink.mobile.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import elink.mobile.im.activity.PictureActivity;
import elink.mobile.im.view.ExpressionSpan;

class LocalPictureClickListener2 extends ExpressionSpan {

    final ChatMessageAdapter2 owner;
    final String localPath;

    LocalPictureClickListener2(ChatMessageAdapter2 owner, Context context, Bitmap bitmap,
                               String localPath) {
        super(context, bitmap);
        this.owner = owner;
        this.localPath = localPath;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("localPath", localPath);
        intent.setClass(owner.activity, PictureActivity.class);
        owner.activity.startActivity(intent);
    }
}
