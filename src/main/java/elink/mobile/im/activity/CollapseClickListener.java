/*
 * Hides the pinned group header, collapses the group last recorded in selectedGroup and scrolls
 * the list back to that group's row.
 */
package elink.mobile.im.activity;

import android.view.View;

class CollapseClickListener implements View.OnClickListener{
    final SelfChatActivity activity;

    CollapseClickListener(SelfChatActivity mainPage) {
        this.activity = mainPage;
    }

    @Override
    public void onClick(View v) {
        activity.topGroupLayout.setVisibility(View.GONE);
        activity.expandableListView.collapseGroup(activity.selectedGroup);
        activity.expandableListView.setSelectedGroup(activity.selectedGroup);
    }
}
