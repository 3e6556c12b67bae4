/*
 * When the search box gains focus, moves focus to the fragment's search EditText and forces the
 * soft keyboard open for it through InputMethodManager.
 */
package elink.mobile.im.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

// 搜索框焦点变化监听器，获取焦点时弹出软键盘
class LinkmanFocusListener implements View.OnFocusChangeListener{

    final LinkmanFragment fragment;

    LinkmanFocusListener(LinkmanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, not only while
            // focus lasts.
            fragment.searchEditText.requestFocus();
            ((InputMethodManager)fragment.mainPage.getSystemService(Context.INPUT_METHOD_SERVICE)).
                    showSoftInput(fragment.searchEditText, InputMethodManager.SHOW_FORCED);
        }
    }
}
