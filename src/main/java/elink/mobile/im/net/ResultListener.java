/*
 * Callback that receives a protocol command together with an error message string.
 */
package elink.mobile.im.net;

import elink.mobile.im.protocol.BaseProtocol;

public interface ResultListener {
	public void onResult(BaseProtocol cmd, String errorMsg);
}
