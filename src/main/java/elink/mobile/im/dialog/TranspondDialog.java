/*
 * Builds a centred dialog with no title and a transparent window background. It inflates the
 * layout itself so that getContentView can give callers the root view for finding and wiring child
 * views.
 */
package elink.mobile.im.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * 转发确认框，屏幕居中，内容为给定的布局；getContentView 返回该布局的根视图。
 */
public class TranspondDialog extends Dialog {

	private final View contentView;

	public TranspondDialog(Context context, int layoutRes) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Inflated with a null parent, so the root element's layout_ attributes from the XML are
		// not applied.
		contentView = LayoutInflater.from(context).inflate(layoutRes, null);
		setContentView(contentView);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setGravity(Gravity.CENTER);
	}

	public View getContentView() {
		return contentView;
	}
}
