/*
 * Popup menu inflated from a layout, sized to its content, focusable and dismissed by a touch
 * outside; show toggles it below an anchor.
 */
package elink.mobile.im.activity.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 标题栏"+"按钮弹出的菜单，内容为给定的布局，点击外部关闭。
 */
public class AddPopupWindow extends PopupWindow {

	public AddPopupWindow(Context context, int layoutRes) {
		super(LayoutInflater.from(context).inflate(layoutRes, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		setOutsideTouchable(true);
		// A background, here fully transparent color 0, is what lets a PopupWindow close on
		// outside touches on older Android versions.
		setBackgroundDrawable(new ColorDrawable(0));
	}

	/**
	 * 显示在按钮下方；已显示时关闭。
	 */
	public void show(View anchor) {
		if (isShowing()) {
			dismiss();
		} else {
			showAsDropDown(anchor);
		}
	}
}
