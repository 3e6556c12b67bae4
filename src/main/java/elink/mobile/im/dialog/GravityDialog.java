/*
 * Builds a dialog with no title, centred on screen, that shows the given layout over a transparent
 * window background so the layout's own background is what appears.
 */
package elink.mobile.im.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;

/**
 * 屏幕居中的对话框，内容为给定的布局（布局自带背景）。
 */
public class GravityDialog extends Dialog {

	public GravityDialog(Context context, int layoutRes) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutRes);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setGravity(Gravity.CENTER);
	}
}
