/*
 * Closes the ChatMessageAdapter popup first, then asks the adapter to save the image found at the
 * holder's filePath.
 */
package elink.mobile.im.adapter;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final ChatMessageAdapter.MessageLongClickListener holder;

    DismissClickListener(ChatMessageAdapter.MessageLongClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.adapter.popupWindow.dismiss();
        holder.adapter.saveImage(holder.filePath);
    }

}
