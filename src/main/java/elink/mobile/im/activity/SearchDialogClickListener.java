/*
 * Opens OrganizationFragment's search dialog. It hides the search bar, shows the dialog and looks
 * up the dialog's views into fields of the fragment. It then wires the search button, the text
 * field's click, focus and touch listeners and the result list's item clicks. Each opening starts
 * with an empty result list and a new adapter; OrganizationBackKeyListener brings the search bar
 * back.
 */
package elink.mobile.im.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import elink.mobile.im.R;
import elink.mobile.im.adapter.OrganizationSearchAdapter;

class SearchDialogClickListener implements View.OnClickListener {

    final OrganizationFragment fragment;

    SearchDialogClickListener(OrganizationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.searchLayout.setVisibility(View.GONE);

        fragment.searchDialog.show();
        fragment.searchResultLayout = (RelativeLayout) fragment.searchDialog.findViewById(R.id.rl_dialog);
        fragment.searchEdit = (EditText) fragment.searchDialog.findViewById(R.id.etxt_search);
        fragment.searchListView = (ListView) fragment.searchDialog.findViewById(R.id.lv_search_items);
        fragment.searchButton = (Button) fragment.searchDialog.findViewById(R.id.btn_search);
        fragment.searchStatusText = (TextView) fragment.searchDialog.findViewById(R.id.tv_result);
        // The status text and the load-more row start hidden on every opening.
        fragment.searchStatusText.setVisibility(View.GONE);

        fragment.searchDialog.findViewById(R.id.load_layout).setVisibility(View.GONE);

        fragment.loadMoreProgress = (ProgressBar) fragment.searchDialog.findViewById(R.id.loadMoreProgressBar);
        fragment.loadMoreText = (TextView) fragment.searchDialog.findViewById(R.id.loadMoreTxt);

        // Child listeners receive this listener and reach the fragment through its field.
        fragment.searchButton.setOnClickListener(new SearchButtonClickListener(this));

        fragment.searchEdit.setFocusable(true);
        fragment.searchEdit.setOnClickListener(new ClearHintClickListener(this));
        fragment.searchEdit.setOnFocusChangeListener(new FocusShowKeyboardListener(this));
        // The touch listener is the fragment's own instance rather than a new one.
        fragment.searchEdit.setOnTouchListener(fragment.clearTextTouchListener);

        fragment.searchResultLayout.setBackgroundColor(fragment.mainPage.getResources().getColor(R.color.bg_gl));
        // Replacing the list and adapter each time keeps an earlier search's results from showing
        // when the dialog reopens.
        fragment.searchResults = new ArrayList<>();
        fragment.searchAdapter = new OrganizationSearchAdapter(fragment.searchResults);
        fragment.searchListView.setAdapter(fragment.searchAdapter);
        fragment.searchListView.setOnItemClickListener(new ItemClickOpenChatListener(this));
    }
}
