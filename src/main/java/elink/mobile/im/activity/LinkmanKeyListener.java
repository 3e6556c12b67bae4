/*
 * Makes the search entry view visible again when the back key reaches the search dialog.
 */
package elink.mobile.im.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

// 搜索对话框返回键监听器，返回时显示搜索入口
class LinkmanKeyListener implements DialogInterface.OnKeyListener{

    final LinkmanFragment fragment;

    LinkmanKeyListener(LinkmanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                fragment.searchEntry.setVisibility(View.VISIBLE);
                break;
        }
        // Returning false leaves the key unconsumed, so the dialog still gets its default back
        // handling.
        return false;
    }
}
