/*
 * Refreshes the chat list and jumps without animation to its last row. It then plays the shakeanim
 * animation on chatView, loading it with the fragment as the Context.
 */
package elink.mobile.im.activity;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * 摇一摇刷新UI的Runnable。
 */
class ShakeRefreshRunnable implements Runnable {

        final ChatFragment fragment;

        ShakeRefreshRunnable(ChatFragment chatFragment) {
            this.fragment = chatFragment;
        }

        @Override
        public void run() {
            fragment.chatAdapter.notifyDataSetChanged();
            fragment.msgListView.setSelection(fragment.msgListView.getCount() - 1);
            Animation animation = AnimationUtils.loadAnimation(
                    fragment, R.anim.shakeanim);
            fragment.chatView.startAnimation(animation);

        }
    }
