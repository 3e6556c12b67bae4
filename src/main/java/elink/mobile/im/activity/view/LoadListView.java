/*
 * List that, on its first setAdapter, moves the sibling load_layout view out of its parent and
 * into itself as a footer.
 */
package elink.mobile.im.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import elink.mobile.im.activity.R;

/**
 * 搜索结果列表，带"加载更多"底部行。底部行是布局中与列表同级的 load_layout，设置 adapter 时
 * 移入列表作为 footer，所以它位于最后一条结果之后（position == 结果数），点击它由
 * OnItemClickListener 请求下一页。
 */
public class LoadListView extends ListView {

	public LoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer count check stops a later setAdapter from moving it again; without a sibling
		// load_layout the adapter is set with no footer.
		if (getFooterViewsCount() == 0 && getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) getParent();
			View footer = parent.findViewById(R.id.load_layout);
			if (footer != null && footer.getParent() == parent) {
				parent.removeView(footer);
				addFooterView(footer);
			}
		}
		super.setAdapter(adapter);
	}
}
