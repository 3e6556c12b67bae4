/*
 * Hides topGroupLayout and collapses fragment.currentGroup in the expandable list, then moves the
 * list's selection to that same group.
 */
package elink.mobile.im.activity;

import android.view.View;

/**
 * 隐藏分组按钮点击监听。
 */
class HideGroupClickListener implements View.OnClickListener {

        final ChatFragment fragment;

        HideGroupClickListener(ChatFragment chatFragment) {
            this.fragment = chatFragment;
        }

        @Override
        public void onClick(View v) {
            fragment.topGroupLayout.setVisibility(View.GONE);
            fragment.expandableList.collapseGroup(fragment.currentGroup);
            fragment.expandableList.setSelectedGroup(fragment.currentGroup);
        }
    }
