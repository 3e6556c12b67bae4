/*
 * Focus listener that, when the watched view gains focus, moves focus to the fragment's search
 * field and asks the input method service to show the soft keyboard for it; losing focus does
 * nothing.
 */
package elink.mobile.im.activity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class FocusShowKeyboardListener implements View.OnFocusChangeListener
{
    final SearchDialogClickListener host;

    FocusShowKeyboardListener(SearchDialogClickListener listener)
    {
        this.host = listener;
    }

    public void onFocusChange(View view, boolean hasFocus)
    {
        if(hasFocus)
        {
            host.fragment.searchEdit.requestFocus();
            ((InputMethodManager)host.fragment.mainPage.getSystemService("input_method")).showSoftInput(host.fragment.searchEdit, 2);
        }
    }
}
