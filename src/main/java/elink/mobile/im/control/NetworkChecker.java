/*
 * Maps the device's current connectivity to a small integer code that callers can switch on.
 */
package elink.mobile.im.control;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检查
 */
public class NetworkChecker {

	/**
	 * 当前网络类型
	 * @return 0：没有网络，1：WIFI，2：移动网络，3：其他
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service, no active network and a network that is not connected all return 0.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Only Wi-Fi and mobile get their own codes; any other connected type returns 3.
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return 1;
			case ConnectivityManager.TYPE_MOBILE:
				return 2;
			default:
				return 3;
		}
	}
}
