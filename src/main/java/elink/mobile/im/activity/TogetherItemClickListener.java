/*
 * Opens the group chat for a tapped group row. It reads the LoginInfo at that index in the
 * fragment's group list and starts TogetherChatActivity with its id as the togetherID extra.
 */
package elink.mobile.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import elink.mobile.im.contact.LoginInfo;

class TogetherItemClickListener implements AdapterView.OnItemClickListener {
	
	final TogetherListFragment fragment;
	
	TogetherItemClickListener(TogetherListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
		// The index is used unchanged, so it must line up with togetherList's order. A null entry
		// is skipped and no screen opens.
		LoginInfo selectedItem = (LoginInfo) fragment.togetherList.get(index);
		if (selectedItem != null) {
			// getGUUID carries the group id that TogetherChatActivity reads as "togetherID".
			String togetherId = selectedItem.getGUUID();
			Bundle bundle = new Bundle();
			bundle.putString("togetherID", togetherId);
			fragment.startActivity(new Intent(fragment.mainPage, TogetherChatActivity.class).putExtras(bundle));
		}
	}
	
}
