/*
 * Copies a ChatMessageAdapter message's filtered content to the clipboard unchanged, unlike the
 * stripping variants, so any img:{...} placeholders are copied as well. It gets the clipboard from
 * the activity given at construction, shows a long toast and then closes the adapter's popup.
 */
package elink.mobile.im.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

class CopyTextClickListener implements View.OnClickListener {
    final ChatMessageAdapter.MessageLongClickListener holder;
    final Activity activity;

    CopyTextClickListener(ChatMessageAdapter.MessageLongClickListener holder,
                          Activity activity) {
        super();
        this.holder = holder;
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        ClipboardManager cmb = (ClipboardManager) activity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(holder.message.getFilteredContent());

        Toast.makeText(activity, "复制成功", Toast.LENGTH_LONG).show();
        holder.adapter.popupWindow.dismiss();
    }

}
