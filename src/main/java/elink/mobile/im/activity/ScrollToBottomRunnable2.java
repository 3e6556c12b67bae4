/*
 * Refreshes the chat list and scrolls to the newest message only when the last item was already
 * visible. With 10 messages, it scrolls only when position 9 is the last visible one.
 */
package elink.mobile.im.activity;

/**
 * 滚动显示最新消息的Runnable。
 */
class ScrollToBottomRunnable2 implements Runnable {

        final ChatFragment fragment;

        ScrollToBottomRunnable2(ChatFragment chatFragment) {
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
