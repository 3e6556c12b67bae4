package elink.mobile.im.activity;

import android.widget.ExpandableListView;

class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    final ChatFragment demo;

    GroupExpandListener(ChatFragment demo) {
        this.demo = demo;
    }

    public void onGroupExpand(int groupPosition) {
        demo.currentGroup = groupPosition;
        demo.groupPositions.append(demo.currentGroup,
                demo.currentGroup);
        demo.groupCount = demo.groupPositions.size();
    }

}
