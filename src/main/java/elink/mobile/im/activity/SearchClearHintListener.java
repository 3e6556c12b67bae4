/*
 * Removes the search input's hint when the input is tapped, and no shown code restores it.
 */
package elink.mobile.im.activity;

import android.view.View;

class SearchClearHintListener implements View.OnClickListener {
	
	final SearchDialogClickListener2 host;
	
	SearchClearHintListener(SearchDialogClickListener2 host) {
		this.host = host;
	}
	
	@Override
	public void onClick(View v) {
		host.fragment.searchEdit.setHint("");
	}
	
}
