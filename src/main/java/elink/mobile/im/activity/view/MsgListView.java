/*
 * Pull-to-refresh list: touch moves drive the top padding of a hidden header, and the release
 * decides between refreshing and collapsing. refreshing blocks new pulls until stopRefresh
 * collapses the header, and an optional non-selectable footer row reports its own clicks.
 */
package elink.mobile.im.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 消息列表。在顶部下拉并松手后显示加载进度并调用 IXListViewListener.onRefresh（加载历史消息），
 * 调用方加载完后用 stopRefresh 收起。下拉触发时 isACTION_DOWN 置 1，调用方读到后清 0。
 * 头部占第 0 行，所以列表数据从第 1 行开始。setPullLoadEnable(true) 时底部显示"加载更多"行，
 * 点击调用 onLoadMore。
 */
public class MsgListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private LinearLayout header;
	/**
	 * Full header height including 10dp padding above and below; top padding -headerHeight hides
	 * the header and 0 shows it fully.
	 */
	private int headerHeight;
	private TextView footer;
	private boolean pullLoadEnable;
	private boolean refreshing;
	/**
	 * -1 means no previous Y is recorded; it is set again whenever a gesture ends.
	 */
	private float lastY = -1;
	private int isACTION_DOWN;

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		header.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Example: at density 2 the padding is 20px, so a 32px progress bar gives headerHeight 72.
		headerHeight = header.getMeasuredHeight() + 2 * padding;
		header.setPadding(0, -headerHeight, 0, padding);
		addHeaderView(header, null, false);

		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, padding, 0, padding);
		footer.setText("点击加载更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onLoadMore();
				}
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		// Skipping unchanged values keeps the footer from being added twice or removed when it is
		// absent.
		if (enable == pullLoadEnable) {
			return;
		}
		pullLoadEnable = enable;
		if (enable) {
			addFooterView(footer, null, false);
		} else {
			removeFooterView(footer);
		}
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeaderTop(-headerHeight);
		}
	}

	public int getIsACTION_DOWN() {
		return isACTION_DOWN;
	}

	public void setIsACTION_DOWN(int isACTION_DOWN) {
		this.isACTION_DOWN = isACTION_DOWN;
	}

	private void setHeaderTop(int top) {
		// Clamps the pull to [-headerHeight, headerHeight], so the header can stretch past full
		// size by at most its own height.
		header.setPadding(0, Math.max(-headerHeight, Math.min(top, headerHeight)), 0,
				header.getPaddingBottom());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// 在顶部下拉时拉出头部，阻力为一半
			if (!refreshing && getFirstVisiblePosition() == 0
					&& (header.getPaddingTop() > -headerHeight || dy > 0 && header.getTop() >= 0)) {
				// Half resistance: a 100px finger move shifts the header 50px; returning true
				// keeps the list from scrolling meanwhile.
				setHeaderTop(header.getPaddingTop() + (int) (dy / 2));
				setSelection(0);
				return true;
			}
			break;
		default:
			lastY = -1;
			// Runs for up, cancel and every other action; only a header pulled partly out while
			// not refreshing needs handling.
			if (!refreshing && header.getPaddingTop() > -headerHeight) {
				// 这次触摸用于下拉，不再当作点击行
				ev.setAction(MotionEvent.ACTION_CANCEL);
				if (header.getPaddingTop() >= 0) {
					// 头部完全拉出：开始加载
					refreshing = true;
					setHeaderTop(0);
					// isACTION_DOWN stays 1 until the caller resets it; stopRefresh does not clear
					// it.
					isACTION_DOWN = 1;
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderTop(-headerHeight);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
