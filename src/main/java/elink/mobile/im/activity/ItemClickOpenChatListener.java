/*
 * Opens a chat from a tapped search result. A ChatHistory whose count is 1 starts ChatFragment
 * with personid and personname, and any other count starts TogetherChatActivity with togetherID.
 * In both cases the search dialog is dismissed and the search text is cleared.
 */
package elink.mobile.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import elink.mobile.im.entity.ChatHistory;

class ItemClickOpenChatListener implements AdapterView.OnItemClickListener
{
    final SearchDialogClickListener host;

    ItemClickOpenChatListener(SearchDialogClickListener listener)
    {
        host = listener;
    }

    public void onItemClick(AdapterView adapterView, View view, int position, long id)
    {
        // A null list or a position past its end is treated as the load-more row, so it calls
        // searchEmployees with pendingDepartId instead of opening a chat.
        if(host.fragment.searchResults != null && host.fragment.searchResults.size() > position)
        {
            ChatHistory history = (ChatHistory)host.fragment.searchResults.get(position);
            // A count of exactly 1 takes the one-to-one branch; for example, a count of 3 or 0
            // opens TogetherChatActivity instead.
            if(history.getCount() == 1)
            {
                String userid = history.getId();
                String username = history.getName();
                Bundle bundle = new Bundle();
                // The target activity reads these two keys from its extras; the user id and the
                // display name come from the tapped history entry.
                bundle.putString("personid", userid);
                bundle.putString("personname", username);
                host.fragment.startActivity((new Intent(host.fragment.mainPage, ChatFragment.class)).putExtras(bundle));
                host.fragment.searchDialog.dismiss();
            } else
            {
                Bundle bundle = new Bundle();
                bundle.putString("togetherID", history.getId());
                host.fragment.startActivity((new Intent(host.fragment.mainPage, TogetherChatActivity.class)).putExtras(bundle));
                host.fragment.searchDialog.dismiss();
            }
            // The text is cleared only after a chat has been opened, so a tap on the load-more row
            // leaves the typed query in place for the next search.
            host.fragment.searchEdit.setText("");
        } else
        {
            host.fragment.searchEmployees(host.fragment.pendingDepartId);
        }
    }
}
