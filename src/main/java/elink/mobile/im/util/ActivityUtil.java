/*
 * Keeps a static list of activities that callers can remove from or clear, and hides the soft
 * keyboard for a given activity.
 */
package elink.mobile.im.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 管理与软键盘工具
 */
public class ActivityUtil {
	/**
	 * A single static list shared by all callers, with no synchronization.
	 */
	private static List<Activity> activities = new ArrayList<Activity>();

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static void clearActivities() {
		activities.clear();
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftInput(Activity activity) {
		if (activity == null)
			return;
		// With no focused view there is no window token to pass, so the keyboard is left alone.
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
