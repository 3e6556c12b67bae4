/*
 * Refreshes the chat list and moves to the latest message only when the user was already at the
 * end. With 4 messages, the last visible position must be 3.
 */
package elink.mobile.im.activity;

/**
 * 滚动到最新消息的Runnable。
 */
class ScrollToLatestRunnable implements Runnable {

        final ChatFragment fragment;

        ScrollToLatestRunnable(ChatFragment chatFragment) {
            this.fragment = chatFragment;
        }

        @Override
        public void run() {
            fragment.chatAdapter.notifyDataSetChanged();
            if (fragment.msgListView.getLastVisiblePosition() == ChatFragment.messages.size() - 1) {
                fragment.msgListView.smoothScrollToPosition(ChatFragment.messages.size());
            }
        }
    }
