/*
 * Closes the ChatMessageAdapter2 popup first, then calls the adapter's saveImage with the holder's
 * text field as its argument.
 */
package elink.mobile.im.adapter;

import android.view.View;

class DismissClickListener2 implements View.OnClickListener {

    final ChatMessageAdapter2.MessageLongClickListener holder;

    DismissClickListener2(ChatMessageAdapter2.MessageLongClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        holder.adapter.popupWindow.dismiss();
        holder.adapter.saveImage(holder.text);
    }

}
