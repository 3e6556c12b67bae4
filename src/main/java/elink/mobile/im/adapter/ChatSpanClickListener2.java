/*
 * Clickable span for one message of a ChatMessageAdapter3. While the adapter's reference still
 * yields a ChatFragment, a tap sets the message's type to 0, redraws the list and then opens the
 * fragment's reply dialog for that message's remote id.
 */
package elink.mobile.im.adapter;

import android.text.style.ClickableSpan;
import android.view.View;

import elink.mobile.im.activity.ChatFragment;
import elink.mobile.im.entity.ChatMessage;

class ChatSpanClickListener2 extends ClickableSpan {

  final ChatMessageAdapter3 owner;
  final int position;

  ChatSpanClickListener2(ChatMessageAdapter3 owner, int position) {
    super();
    this.owner = owner;
    this.position = position;
  }

  @Override
  public void onClick(View widget) {
    ChatFragment fa = (ChatFragment) owner.activityRef.get();
    if (fa != null) {
      ((ChatMessage) owner.messages.get(position)).setMessageType((byte) 0);
      owner.notifyDataSetChanged();
      fa.showReplyDialog(((ChatMessage) owner.messages.get(position)).getRemoteId());
    }

  }
}
