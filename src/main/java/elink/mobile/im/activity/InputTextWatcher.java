/*
 * Swaps the send button and the input-state icon as the chat input becomes non-empty or empty.
 */
package elink.mobile.im.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class InputTextWatcher implements TextWatcher {
    final TogetherChatActivity activity;

    InputTextWatcher(TogetherChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int st, int c, int a) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field's full current text rather than s, so a single typed space already shows
        // the send button.
        String text = activity.inputEdit.getText().toString();
        if (text.length() != 0) {
            activity.sendButton.setVisibility(View.VISIBLE);
            activity.inputStateIcon.setVisibility(View.GONE);
        } else {
            activity.sendButton.setVisibility(View.GONE);
            activity.inputStateIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
