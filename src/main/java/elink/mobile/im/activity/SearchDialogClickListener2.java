/*
 * Opens the fragment's search dialog each time the search bar is clicked and wires it up. It hides
 * the bar, shows the dialog and stores the dialog's views in fragment fields. It then attaches the
 * cancel, hint, focus, text and touch listeners, which reach the fragment through this host.
 * Finally it binds a fresh empty result list to a new adapter, which the item click listener reads
 * by position.
 */
package elink.mobile.im.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elink.mobile.im.adapter.OrganizationSearchAdapter;
import elink.mobile.im.entity.ChatHistory;

import java.util.ArrayList;

class SearchDialogClickListener2 implements View.OnClickListener {
	
	final TogetherListFragment fragment;
	
	SearchDialogClickListener2(TogetherListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.searchLayout.setVisibility(View.GONE);
		// Showing the dialog first ensures its content views exist for the lookups that follow.
		fragment.searchDialog.show();
		
		fragment.searchContainer = (RelativeLayout) fragment.searchDialog.findViewById(R.id.rl_dialog);
		fragment.searchEdit = (EditText) fragment.searchDialog.findViewById(R.id.etxt_search);
		fragment.searchListView = (ListView) fragment.searchDialog.findViewById(R.id.lv_search_items);
		fragment.searchCancelButton = (Button) fragment.searchDialog.findViewById(R.id.btn_cancel);
		fragment.emptyView = (TextView) fragment.searchDialog.findViewById(R.id.tv_result);
		fragment.searchCancelButton.setOnClickListener(new SearchCancelClickListener(this));
		// 获取焦点
		fragment.searchEdit.setFocusable(true);
		fragment.searchEdit.setOnClickListener(new SearchClearHintListener(this));
		fragment.searchEdit.setOnFocusChangeListener(new SearchFocusChangeListener(this));
		
		fragment.searchEdit.addTextChangedListener(fragment.searchWatcher);
		
		fragment.searchEdit.setOnTouchListener(fragment.clearTouchListener);
		fragment.searchContainer.setBackgroundColor(fragment.mainPage.getResources().getColor(R.color.bg_gl));
		// Every open replaces the result list and adapter, so results from an earlier search are
		// dropped.
		fragment.searchResults = new ArrayList<ChatHistory>();
		fragment.searchAdapter = new OrganizationSearchAdapter(fragment.searchResults);
		fragment.searchListView.setAdapter(fragment.searchAdapter);
		fragment.searchListView.setOnItemClickListener(new SearchResultItemClickListener(this));
	}
	
}
