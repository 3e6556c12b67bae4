/*
 * Hides the pinned group header, then collapses the group the activity marks as current and
 * selects that group in the list.
 */
package elink.mobile.im.activity;

import android.view.View;

class CollapseGroupListener implements View.OnClickListener {
    final TogetherChatActivity activity;

    CollapseGroupListener(TogetherChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.stickyHeader.setVisibility(View.GONE);
        activity.groupListView.collapseGroup(activity.currentGroupIndex);
        activity.groupListView.setSelectedGroup(activity.currentGroupIndex);
    }
}
