/*
 * Undoes what GroupExpandListener2 records. When a group collapses, its entry is removed from
 * groupStates, the list is moved to that group, and groupCount is set to the number of groups
 * still recorded.
 */
package elink.mobile.im.activity;

import android.widget.ExpandableListView;

class GroupCollapseListener2 implements ExpandableListView.OnGroupCollapseListener {
    final SelfChatActivity activity;

    GroupCollapseListener2(SelfChatActivity mainPage) {
        this.activity = mainPage;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        int position = activity.groupStates.indexOfKey(groupPosition);
        activity.groupStates.removeAt(position);
        activity.expandableListView.setSelectedGroup(groupPosition);
        activity.groupCount = activity.groupStates.size();
    }
}
