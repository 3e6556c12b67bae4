/*
 * Runnable that starts the connection loop for the shared static session through
 * TransferController.start2.
 */
package elink.mobile.im.service;

import elink.mobile.im.control.TransferController;

/**
 * 启动连接线程，连接不上时每隔约10秒重连
 */
class SessionRunner implements Runnable {
	final IMBaseService service;

	SessionRunner(IMBaseService service) {
		this.service = service;
	}

	@Override
	public void run() {
		TransferController.start2(IMBaseService.session);
	}
}
