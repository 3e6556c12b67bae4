/*
 * Builds a dialog on the platform's translucent no-title theme and fills it with the given layout.
 */
package elink.mobile.im.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 覆盖整个屏幕的搜索层，内容为给定的布局（布局自带半透明背景）。
 */
public class SearchDialog extends Dialog {

	public SearchDialog(Context context, int layoutRes) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(layoutRes);
	}
}
