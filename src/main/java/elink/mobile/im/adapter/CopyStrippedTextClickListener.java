/*
 * On click, copies a ChatMessageAdapter message's filtered content to the system clipboard with
 * inline image placeholders removed. It then shows a long toast and closes the adapter's popup,
 * using the activity passed in for both the clipboard service and the toast.
 */
package elink.mobile.im.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

class CopyStrippedTextClickListener implements View.OnClickListener {
    final ChatMessageAdapter.MessageLongClickListener holder;
    final Activity activity;

    CopyStrippedTextClickListener(ChatMessageAdapter.MessageLongClickListener holder,
                                  Activity activity) {
        super();
        this.holder = holder;
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // strip inline image placeholders before copying
        String newString = holder.message.getFilteredContent().replaceAll(
                "img:\\{[a-zA-Z0-9]*\\}", "");
        ClipboardManager cmb = (ClipboardManager) activity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(newString);

        Toast.makeText(activity, "复制成功", Toast.LENGTH_LONG).show();
        holder.adapter.popupWindow.dismiss();
    }

}
