package elink.mobile.im.activity;

import android.widget.ExpandableListView;

class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
    final ChatFragment demo;

    GroupCollapseListener(ChatFragment demo) {
        this.demo = demo;
    }

    public void onGroupCollapse(int groupPosition) {
        int groupPos = demo.groupPositions
                .indexOfKey(groupPosition);
        demo.groupPositions.removeAt(groupPos);
        demo.expandableList.setSelectedGroup(groupPosition);
        demo.groupCount = demo.groupPositions.size();
    }
}
