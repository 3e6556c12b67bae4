/*
 * On a long press in the contact list, reads the row's child and group positions from its view
 * tags and shows the action popup just above the row.
 */
package elink.mobile.im.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

// 联系人列表项长按监听器，标记不为 -1 时在底部显示操作弹窗
class LinkmanItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final LinkmanFragment fragment;

    LinkmanItemLongClickListener(LinkmanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.selectedChildPos = (Integer) view.getTag(R.id.linkmen_addPerson);
        // A child tag of -1 skips the popup, yet the long press is still consumed by returning
        // true.
        if (fragment.selectedChildPos != -1) {
            fragment.selectedGroupPos = (Integer) view.getTag(R.id.linkmen_addGroup);
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            fragment.popupWindow.showAtLocation(fragment.expandableList, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, fragment.screenHeight - location[1]);
        }
        return true;
    }
}
