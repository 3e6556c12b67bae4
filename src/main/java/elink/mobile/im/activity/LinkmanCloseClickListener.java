/*
 * Hides the top group view and collapses the group it stands for, then positions the list back on
 * that group's row.
 */
package elink.mobile.im.activity;

import android.view.View;

// 点击后隐藏顶部分组视图，折叠并定位到当前展开的分组
class LinkmanCloseClickListener implements View.OnClickListener{

    final LinkmanFragment fragment;

    LinkmanCloseClickListener(LinkmanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.topGroupView.setVisibility(View.GONE);
        fragment.expandableList.collapseGroup(fragment.topGroupPosition);
        fragment.expandableList.setSelectedGroup(fragment.topGroupPosition);
    }
}
