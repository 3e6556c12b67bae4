/*
 * Inserts the tapped emoji into the chat input at the cursor. It goes in as the emoji's text code
 * shown as an image, and only while external storage is mounted.
 */
package elink.mobile.im.activity;

import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import elink.mobile.im.entity.EmojiItem;
import elink.mobile.im.util.DeviceUtil;

class EmojiItemClickListener implements AdapterView.OnItemClickListener {
    final TogetherChatActivity activity;
    final GridView gridView;

    EmojiItemClickListener(TogetherChatActivity activity, GridView gridView) {
        this.activity = activity;
        this.gridView = gridView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (DeviceUtil.isSdCardMounted()) {
            EmojiItem item = (EmojiItem) gridView.getItemAtPosition(position);
            int selectionStart = activity.inputEdit.getSelectionStart();
            Editable editable = activity.inputEdit.getEditableText();
            // The span covers the whole code text, so the field shows the bitmap while the
            // underlying text remains the emoji code.
            ImageSpan imageSpan = new ImageSpan(activity.appContext,
                    BitmapFactory.decodeResource(activity.getResources(), item.getResId()));
            SpannableString spannableString = new SpannableString(item.getText());
            spannableString.setSpan(imageSpan, 0, item.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // getSelectionStart returns -1 when there is no cursor. For the text 'ab', a cursor at
            // 2 appends and a cursor at 1 inserts between the letters.
            if (selectionStart < 0 || selectionStart >= editable.length()) {
                editable.append(spannableString);
            } else {
                editable.insert(selectionStart, spannableString);
            }
        } else {
            Toast.makeText(activity, "未检测到SD卡，无法发送表情", Toast.LENGTH_LONG).show();
        }
    }
}
