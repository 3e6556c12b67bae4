/*
 * Removes the transpond search input's hint when the input is tapped, and no shown code restores
 * it.
 */
package elink.mobile.im.activity;

import android.view.View;

class TranspondSearchHintListener implements View.OnClickListener {
	
	final TranspondSearchClickListener parent;
	
	TranspondSearchHintListener(TranspondSearchClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick(View v) {
		parent.activity.searchEdit.setHint("");
	}
	
}
