/*
 * Grid that measures to the full height of its content, so it can sit in a list row or ScrollView
 * without scrolling.
 */
package elink.mobile.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的网格：按全部内容的高度测量，可以放在列表行或 ScrollView 中。
 */
public class NavigationGridView extends GridView {

	public NavigationGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with Integer.MAX_VALUE >> 2 lets the grid take its whole content height; the
		// shift keeps the size within the bits MeasureSpec leaves for size.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
