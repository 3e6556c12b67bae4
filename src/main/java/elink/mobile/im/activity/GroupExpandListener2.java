package elink.mobile.im.activity;

import android.widget.ExpandableListView;

/**
 * 分组展开事件监听器
 */
class GroupExpandListener2 implements ExpandableListView.OnGroupExpandListener {
    final SelfChatActivity activity;

    GroupExpandListener2(SelfChatActivity mainPage) {
        this.activity = mainPage;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // 记录展开的分组
        activity.selectedGroup = groupPosition;
        // Keyed by group position, so expanding the same group twice keeps one entry;
        // groupCount follows its size.
        activity.groupStates.append(groupPosition, groupPosition);
        activity.groupCount = activity.groupStates.size();
    }
}
