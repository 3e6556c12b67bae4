/*
 * Does the same copy with placeholders removed for ChatMessageAdapter2 menus. It reads the
 * message's raw content rather than filtered content, and uses the adapter's activity with the
 * android.text ClipboardManager.
 */
package elink.mobile.im.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

class CopyStrippedTextClickListener2 implements View.OnClickListener {
    final ChatMessageAdapter2.MessageLongClickListener holder;

    CopyStrippedTextClickListener2(ChatMessageAdapter2.MessageLongClickListener holder) {
        super();
        this.holder = holder;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // strip inline image placeholders before copying
        String newString = holder.message.getContent().replaceAll(
                "img:\\{[a-zA-Z0-9]*\\}", "");
        ClipboardManager cmb = (ClipboardManager) holder.adapter.activity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Spaces around a removed token remain, so "a img:{x} b" is copied as "a  b".
        cmb.setText(newString);

        Toast.makeText(holder.adapter.activity, "复制成功", Toast.LENGTH_LONG)
                .show();
        holder.adapter.popupWindow.dismiss();
    }

}
