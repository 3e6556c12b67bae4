/*
 * Builds a dialog with no title that docks at the bottom of the screen at full width, showing the
 * given layout over a transparent window background.
 */
package elink.mobile.im.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 从屏幕底部弹出、占满宽度的选择框，内容为给定的布局（布局自带背景）。
 */
public class BottomDialog extends Dialog {

	public BottomDialog(Context context, int layoutRes) {
		super(context);
		// requestWindowFeature must run before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutRes);
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
