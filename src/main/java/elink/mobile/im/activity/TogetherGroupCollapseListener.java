/*
 * When a group collapses, removes its entry from downloadStates, moves the list to that group, and
 * stores the number of entries left in firstVisibleGroup.
 */
package elink.mobile.im.activity;

import android.widget.ExpandableListView;

// 分组收起事件监听器
class TogetherGroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
    final TogetherChatActivity activity;

    TogetherGroupCollapseListener(TogetherChatActivity mainPage) {
        this.activity = mainPage;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        int position = activity.downloadStates.indexOfKey(groupPosition);
        activity.downloadStates.removeAt(position);
        // setSelectedGroup scrolls so that the collapsed group's row is at the top of the list.
        activity.groupListView.setSelectedGroup(groupPosition);
        activity.firstVisibleGroup = activity.downloadStates.size();
    }
}
