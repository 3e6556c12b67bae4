/*
 * Base class for the app's fragments. onCreate caches the host activity as a MainPage. The other
 * methods are empty or pass-through defaults that subclasses override for view setup, service
 * release and back-key handling.
 */
package elink.mobile.im.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import elink.mobile.im.activity.MainPage;

/**
 * Fragment 基础类
 */
public class BaseFragment extends Fragment {
	// 获取 fragment 所属的 activity 对象，一般来说其类型为 MainPage
	public MainPage mainPage;

	private Dialog loadingDialog = null;
	protected Object[] cachedArgs = null;
	protected Object[] savedArgs = null;
	protected LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException if the host activity is not a MainPage, and mainPage
		// stays null until onCreate has run.
		mainPage = (MainPage) getActivity();
	}

	/**
	 * 初始化界面，子类按需覆盖
	 */
	public void initViews() {
	}

	/**
	 * 释放服务绑定，子类按需覆盖
	 */
	public void releaseService() {
	}

	/**
	 * 是否拦截 back 按键（返回键），默认不拦截
	 */
	public boolean isBackInterceptable() {
		return false;
	}

	/**
	 * 原样返回传入的标记
	 * @param intercept 传入的标记
	 */
	public boolean normalizeFlag(boolean intercept) {
		return intercept;
	}
}
