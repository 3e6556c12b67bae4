/*
 * Html.ImageGetter that reads each image source string as a drawable resource id. It loads the
 * drawable from the application's resources and bounds it to a square of the owning
 * ChatMessageAdapter3's expressionSize.
 */
package elink.mobile.im.adapter;

import android.graphics.drawable.Drawable;
import android.text.Html;

import elink.mobile.im.application.BaseApplication;

class ArticleImageGetter2 implements Html.ImageGetter {
    final ChatMessageAdapter3 owner;

    ArticleImageGetter2(ChatMessageAdapter3 owner) {
        this.owner = owner;
    }

    @Override
    public Drawable getDrawable(String args) {
        // A non-numeric source string makes parseInt throw NumberFormatException.
        int id = Integer.parseInt(args);
        Drawable d = BaseApplication.getInstance().getResources()
                .getDrawable(id);
        d.setBounds(0, 0, owner.expressionSize, owner.expressionSize);
        return d;
    }

}
