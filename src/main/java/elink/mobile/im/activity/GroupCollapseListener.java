/*
 * Keeps the fragment's groupPositions map of expanded groups in step when a group collapses. It
 * removes that group's entry, selects the group and recounts groupCount.
 */
package elink.mobile.im.activity;

import android.widget.ExpandableListView;

class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
    final ChatFragment chatFragment;

    GroupCollapseListener(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    public void onGroupCollapse(int groupPosition) {
        int groupPos = chatFragment.groupPositions
                .indexOfKey(groupPosition);
        chatFragment.groupPositions.removeAt(groupPos);
        chatFragment.expandableList.setSelectedGroup(groupPosition);
        chatFragment.groupCount = chatFragment.groupPositions.size();
    }
}
