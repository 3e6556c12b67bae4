/*
 * Records an expanded group in groupPositions with its position as both key and value, then
 * updates currentGroup and groupCount. The append call is fastest for increasing keys but still
 * accepts others.
 */
package elink.mobile.im.activity;

import android.widget.ExpandableListView;

class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    final ChatFragment chatFragment;

    GroupExpandListener(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    public void onGroupExpand(int groupPosition) {
        chatFragment.currentGroup = groupPosition;
        chatFragment.groupPositions.append(chatFragment.currentGroup,
                chatFragment.currentGroup);
        chatFragment.groupCount = chatFragment.groupPositions.size();
    }

}
