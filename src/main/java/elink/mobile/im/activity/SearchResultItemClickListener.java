/*
 * Opens a conversation for a tapped search result and closes the search dialog. A result whose
 * count is 1 opens a one-to-one chat using its id and name. Any other count opens a group chat
 * keyed by its id.
 */
package elink.mobile.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import elink.mobile.im.entity.ChatHistory;

class SearchResultItemClickListener implements
		AdapterView.OnItemClickListener {
	
	final SearchDialogClickListener2 host;
	
	SearchResultItemClickListener(SearchDialogClickListener2 host) {
		this.host = host;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Taps at or beyond the end of the result list, or when no list exists, are ignored.
		if (host.fragment.searchResults == null || host.fragment.searchResults.size() <= position)
			return;
		
		ChatHistory item = (ChatHistory) host.fragment.searchResults.get(position);
		// For example, a count of 1 passes personid and personname to ChatFragment, while a count
		// of 3 passes only togetherID to TogetherChatActivity.
		if (item.getCount() == 1) {
			String targetId = item.getId();
			String targetName = item.getName();
			Bundle extras = new Bundle();
			extras.putString("personid", targetId);
			extras.putString("personname", targetName);
			host.fragment.startActivity(new Intent(host.fragment.mainPage, ChatFragment.class).putExtras(extras));
			host.fragment.searchDialog.dismiss();
		} else {
			String targetId = item.getId();
			Bundle extras = new Bundle();
			extras.putString("togetherID", targetId);
			host.fragment.startActivity(new Intent(host.fragment.mainPage, TogetherChatActivity.class).putExtras(extras));
			host.fragment.searchDialog.dismiss();
		}
	}
	
}
