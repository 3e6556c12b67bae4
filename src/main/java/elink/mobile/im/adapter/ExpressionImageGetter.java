/*
 * Html.ImageGetter for ChatMessageAdapter2 that parses each image source as a resource id. It
 * loads the drawable through the adapter's activity resources and bounds it to a square
 * expressionSize pixels wide.
 */
package elink.mobile.im.adapter;

import android.graphics.drawable.Drawable;
import android.text.Html;

class ExpressionImageGetter implements Html.ImageGetter {
    final ChatMessageAdapter2 owner;

    ExpressionImageGetter(ChatMessageAdapter2 owner) {
        this.owner = owner;
    }

    @Override
    public Drawable getDrawable(String args) {
        int id = Integer.parseInt(args);
        Drawable d = owner.activity.getResources().getDrawable(id);
        d.setBounds(0, 0, owner.expressionSize, owner.expressionSize);
        return d;
    }

}
