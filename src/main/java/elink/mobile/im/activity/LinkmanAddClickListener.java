/*
 * Shows the fragment's add menu popup, anchored to its right-hand title button.
 */
package elink.mobile.im.activity;

import android.view.View;

// 点击后在右侧按钮处显示添加弹出菜单
class LinkmanAddClickListener implements View.OnClickListener{

    final LinkmanFragment fragment;

    LinkmanAddClickListener(LinkmanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.addPopup.show(fragment.rightButton);
    }
}
