/*
 * Closes the ChatMessageAdapter3 popup first, then calls the adapter's saveImage with the holder's
 * text field as its argument.
 */
package elink.mobile.im.adapter;

import android.view.View;

class DismissClickListener3 implements View.OnClickListener {

    final ChatMessageAdapter3.MessageLongClickListener holder;

    DismissClickListener3(ChatMessageAdapter3.MessageLongClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        holder.adapter.popupWindow.dismiss();
        holder.adapter.saveImage(holder.text);
    }

}
