/*
 * Hides the attach panel whenever the watched view gains focus; losing focus leaves the panel as
 * it is.
 */
package elink.mobile.im.activity;

import android.view.View;

class SelfChatFocusListener implements View.OnFocusChangeListener
{
    final SelfChatActivity host;

    SelfChatFocusListener(SelfChatActivity activity)
    {
        this.host = activity;
    }

    public void onFocusChange(View view, boolean hasFocus)
    {
        if(hasFocus)
            host.attachPanel.setVisibility(View.GONE);
    }
}
