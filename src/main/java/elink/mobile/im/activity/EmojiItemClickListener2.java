/*
 * Inserts the tapped emoji into the chat input as the item's text wrapped in an ImageSpan, so the
 * field shows the picture while the editable keeps the item's text. When no SD card is mounted
 * nothing is inserted and a toast says so.
 */
package elink.mobile.im.activity;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import elink.mobile.im.entity.EmojiItem;
import elink.mobile.im.util.DeviceUtil;
import elink.mobile.im.util.EmojiManager;

// 表情网格项单击监听器：把表情插入到输入框光标处
class EmojiItemClickListener2 implements AdapterView.OnItemClickListener {

        final ChatFragment fragment;
        final GridView gridView;

        EmojiItemClickListener2(ChatFragment chatFragment, GridView gridview) {
            this.fragment = chatFragment;
            this.gridView = gridview;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // 需要存在sdcard
            if (DeviceUtil.isSdCardMounted()) {
                EmojiItem item = (EmojiItem) gridView.getItemAtPosition(position);
                int currentCursor = fragment.inputEdit.getSelectionStart();
                Editable et = fragment.inputEdit.getEditableText();
                ImageSpan span = new ImageSpan(fragment.appContext,
                        EmojiManager.getEmojiId(item.getName()));
                SpannableString ss = new SpannableString(item.getText());
                // The span covers the whole item text; SPAN_EXCLUSIVE_EXCLUSIVE keeps characters
                // typed just before or after it out of the image.
                ss.setSpan(span, 0, item.getText().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A cursor of -1 (no selection), or one at or past the end, appends. With 5
                // characters and the cursor at 5 the emoji goes to the end, while a cursor at 2
                // inserts it between the second and third characters.
                if (currentCursor < 0 || currentCursor >= et.length()) {
                    et.append(ss);
                } else {
                    et.insert(currentCursor, ss);
                }
            } else {
                Toast.makeText(fragment, "未检测到SD卡，无法发送表情", Toast.LENGTH_LONG)
                        .show();
            }
        }
    }
