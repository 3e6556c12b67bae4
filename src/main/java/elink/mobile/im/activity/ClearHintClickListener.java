/*
 * Click listener that blanks the hint of the search fragment's search field, which it reaches
 * through the SearchDialogClickListener it holds.
 */
package elink.mobile.im.activity;

import android.view.View;

class ClearHintClickListener implements View.OnClickListener
{
    final SearchDialogClickListener host;

    ClearHintClickListener(SearchDialogClickListener listener)
    {
        this.host = listener;
    }

    public void onClick(View v)
    {
        host.fragment.searchEdit.setHint("");
    }
}
