/*
 * Base adapter defaulting to zero rows, null items and position ids; its inflater comes from the
 * application instance, so BaseApplication.onCreate must run before any subclass is built.
 */
package elink.mobile.im.base;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import elink.mobile.im.application.BaseApplication;

/**
 * 列表适配器基础类，子类持有自己的数据列表；没有列表时为空列表
 */
public abstract class BaseListAdapter extends BaseAdapter {
	protected LayoutInflater inflater = LayoutInflater.from(BaseApplication.getInstance());

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
