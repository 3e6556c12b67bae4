/*
 * Copies a ChatMessageAdapter3 message's filtered content to the clipboard after removing
 * placeholders such as img:{ab12} or the empty img:{}. It then shows a toast and closes the
 * adapter's popup. The clipboard and the toast both go through the BaseApplication instance, so no
 * live activity is needed.
 */
package elink.mobile.im.adapter;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import elink.mobile.im.application.BaseApplication;

class CopyStrippedTextClickListener3 implements View.OnClickListener {
    final ChatMessageAdapter3.MessageLongClickListener holder;

    CopyStrippedTextClickListener3(ChatMessageAdapter3.MessageLongClickListener holder) {
        super();
        this.holder = holder;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // strip inline image placeholders before copying
        String newString = holder.message.getFilteredContent().replaceAll(
                "img:\\{[a-zA-Z0-9]*\\}", "");
        ClipboardManager cmb = (ClipboardManager) BaseApplication.getInstance()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(newString);


        Toast.makeText(BaseApplication.getInstance(), "复制成功",
                Toast.LENGTH_LONG).show();
        holder.adapter.popupWindow.dismiss();
    }

}
