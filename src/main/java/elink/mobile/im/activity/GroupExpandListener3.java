/*
 * On each group expansion it marks that index as current and stores the index under itself in
 * downloadStates. It then sets firstVisibleGroup to the resulting entry count.
 */
package elink.mobile.im.activity;

import android.widget.ExpandableListView;

class GroupExpandListener3 implements
		ExpandableListView.OnGroupExpandListener {
	
	final TogetherChatActivity activity;
	
	GroupExpandListener3(TogetherChatActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onGroupExpand(int i) {
		activity.currentGroupIndex = i;
		activity.downloadStates.append(i, i);
		activity.firstVisibleGroup = activity.downloadStates.size();
	}
	
}
