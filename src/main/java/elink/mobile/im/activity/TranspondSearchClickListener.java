/*
 * Opens and sets up the transpond activity's search dialog each time the search entry is clicked.
 * It hides the given layout, shows the dialog and binds its views into activity fields, with the
 * status text and load-more row hidden. It attaches the search button, hint, touch and item
 * listeners. The keyboard is raised by a one-shot timer, and a new empty employee list is bound to
 * a fresh adapter that the item listener reads.
 */
package elink.mobile.im.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elink.mobile.im.activity.view.LoadListView;
import elink.mobile.im.adapter.OrganizationSearchAdapter;
import elink.mobile.im.entity.ChatHistory;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

class TranspondSearchClickListener implements View.OnClickListener {
	
	final TranspondActivity activity;
	
	final LinearLayout layout;
	
	TranspondSearchClickListener(TranspondActivity activity, LinearLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}
	
	@Override
	public void onClick(View view) {
		layout.setVisibility(View.GONE);
		activity.searchDialog.show();
		
		activity.rootLayout = (RelativeLayout) activity.searchDialog.findViewById(R.id.rl_dialog);
		activity.searchEdit = (EditText) activity.searchDialog.findViewById(R.id.etxt_search);
		
		activity.loadListView = (LoadListView) activity.searchDialog.findViewById(R.id.lv_search_items);
		activity.backButton = (Button) activity.searchDialog.findViewById(R.id.btn_search);
		activity.statusText = (TextView) activity.searchDialog.findViewById(R.id.tv_result);
		activity.statusText.setVisibility(View.GONE);
		
		// The load-more row starts hidden on each open, while its progress bar and text are still
		// stored in fields.
		activity.searchDialog.findViewById(R.id.load_layout).setVisibility(View.GONE);
		activity.loadProgress = (ProgressBar) activity.searchDialog.findViewById(R.id.loadMoreProgressBar);
		activity.loadMoreText = (TextView) activity.searchDialog.findViewById(R.id.loadMoreTxt);
		
		activity.backButton.setOnClickListener(new TranspondSearchButtonListener(this));
		// 获取焦点
		activity.searchEdit.setFocusable(true);
		final Timer keyboardTimer = new Timer();
		final SearchKeyboardTimerTask keyboardTask = new SearchKeyboardTimerTask(this);
		// The wrapper cancels the timer after the task runs, even if the task throws, so the
		// timer's thread ends after this single use. The keyboard appears 990 ms after the click.
		keyboardTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					keyboardTask.run();
				} finally {
					keyboardTimer.cancel();
				}
			}
		}, 990);
		activity.searchEdit.setOnClickListener(new TranspondSearchHintListener(this));
		activity.searchEdit.setOnTouchListener(activity.clearTouchListener);
		// Each open replaces the list, so results from an earlier search are discarded.
		activity.employees = new ArrayList<ChatHistory>();
		activity.employeeAdapter = new OrganizationSearchAdapter(activity.employees);
		activity.loadListView.setAdapter(activity.employeeAdapter);
		activity.loadListView.setOnItemClickListener(new TranspondSearchItemListener(this));
	}
	
}
