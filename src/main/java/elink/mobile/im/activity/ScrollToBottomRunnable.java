/*
 * Refreshes the message list. If its last row was already visible, it scrolls smoothly to position
 * messages.size(); with 10 messages, row 9 must have been visible.
 */
package elink.mobile.im.activity;

class ScrollToBottomRunnable implements Runnable {
    final TogetherChatActivity activity;

    ScrollToBottomRunnable(TogetherChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.messageAdapter.notifyDataSetChanged();
        if (activity.messageList.getLastVisiblePosition() == activity.messages
                .size() - 1) {
            activity.messageList.smoothScrollToPosition(activity.messages.size());
        }
    }
}
