package elink.mobile.im.activity;

import android.view.View;
import android.widget.ExpandableListView;

// 文件选择列表子项目点击事件监听器
class LinkmanChildClickListener3 implements ExpandableListView.OnChildClickListener {
    final AttachMenuItemClickListener parent;

    LinkmanChildClickListener3(AttachMenuItemClickListener mainPage) {
        this.parent = mainPage;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Group and child positions index fileGroups directly, so the adapter must list
        // fileGroups in the same order.
        String title = this.parent.activity.fileGroups.get(groupPosition).getItems().get(childPosition).getFileID();

        // The file record id must already be in itemMap, as set when the dialog opens; unboxing a
        // missing entry throws NullPointerException.
        if (this.parent.activity.itemMap.get(title)) {
            this.parent.activity.itemMap.put(this.parent.activity.fileGroups.get(groupPosition).getItems().get(childPosition)
                    .getFileID(), false);
            this.parent.activity.fileListAdapter.setData(this.parent.activity.fileGroups, this.parent.activity.itemMap);
            this.parent.activity.fileListAdapter.notifyDataSetChanged();
            // cachedList is static, so the selection is shared by every SelfChatActivity; the
            // checked flag and this set change together.
            SelfChatActivity.cachedList.remove(this.parent.activity.fileGroups.get(groupPosition).getItems().get(childPosition));
        } else {
            this.parent.activity.itemMap.put(this.parent.activity.fileGroups.get(groupPosition).getItems().get(childPosition)
                    .getFileID(), true);
            this.parent.activity.fileListAdapter.setData(this.parent.activity.fileGroups, this.parent.activity.itemMap);
            this.parent.activity.fileListAdapter.notifyDataSetChanged();
            SelfChatActivity.cachedList.add(this.parent.activity.fileGroups.get(groupPosition).getItems().get(childPosition));
        }
        // Returning true marks the click as handled.
        return true;
    }
}
