/*
 * On collapse, drops the group from the fragment's map of expanded groups, keeps the list
 * positioned on it and sets groupCount to the number of groups still expanded.
 */
package elink.mobile.im.activity;

import android.widget.ExpandableListView;

// 联系人分组折叠监听器，更新展开分组索引和组数
class LinkmanGroupCollapseListener implements ExpandableListView.OnGroupCollapseListener{

    final LinkmanFragment fragment;

    LinkmanGroupCollapseListener(LinkmanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        int index = fragment.groupIndexMap.indexOfKey(groupPosition);
        fragment.groupIndexMap.removeAt(index);
        fragment.expandableList.setSelectedGroup(groupPosition);
        fragment.groupCount = fragment.groupIndexMap.size();

    }
}
