/*
 * ExpressionSpan that draws a bitmap inside a ChatMessageAdapter message. On a tap it opens
 * PictureActivity, passing the image's local path in the "localPath" extra. The launch is skipped
 * when the adapter's activity reference yields null.
 */
package elink.mobile.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import elink.mobile.im.activity.PictureActivity;
import elink.mobile.im.view.ExpressionSpan;

class LocalPictureClickListener extends ExpressionSpan {

    final ChatMessageAdapter owner;
    /**
     * This is the path handed to the viewer; the bitmap drawn inline is supplied separately
     * through the constructor.
     */
    final String localPath;

    LocalPictureClickListener(ChatMessageAdapter owner, Context context, Bitmap bitmap,
                              String localPath) {
        super(context, bitmap);
        this.owner = owner;
        this.localPath = localPath;
    }

    @Override
    public void onClick(View v) {
        Activity activity = (Activity) owner.activityRef.get();
        if (activity != null) {
            Intent intent = new Intent();
            intent.putExtra("localPath", localPath);
            intent.setClass(activity, PictureActivity.class);
            activity.startActivity(intent);
        }
    }
}
