/*
 * Holds two fixed pools of five threads each, created when the class loads. SendTask writes run on
 * the worker pool and DispatchTask handler calls run on the callback pool, so slow handlers cannot
 * hold up sends.
 */
package elink.mobile.im.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池工具类
 */
public class ThreadPools {
	// workerPool 用于发送数据包，callbackPool 用于回调协议处理器
	private static ExecutorService workerPool = null;
	private static ExecutorService callbackPool = null;

	static {
		workerPool = Executors.newFixedThreadPool(5);
		callbackPool = Executors.newFixedThreadPool(5);
	}

	public static ExecutorService getWorkerPool(){
		return workerPool;
	}

	public static ExecutorService getCallbackPool(){
		return callbackPool;
	}
}
