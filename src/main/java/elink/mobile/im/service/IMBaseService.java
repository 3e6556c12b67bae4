/*
 * Runs the IM connection as an Android service. onCreate takes the shared SocketClient, registers
 * connectivity and Wi-Fi receivers, takes a partial wake lock and starts the notification loops,
 * and releaseResources undoes these steps. Login sends an A002 request directly when the socket is
 * up; otherwise it registers loginCallback under command 2 and configures the session first. Each
 * dispatch method posts a ProtocolEvent on EventBus and sends a Message to the Activity handler if
 * one is set, while dispatchToCallbacks feeds the per-command listener map.
 */
package elink.mobile.im.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import rx.Subscription;

import rx.schedulers.Schedulers;

import elink.mobile.im.file.SharedPrefs;
import elink.mobile.im.net.NotificationHelper;
import elink.mobile.im.net.PacketHandler;
import elink.mobile.im.net.ResultListener;
import elink.mobile.im.net.SocketClient;
import elink.mobile.im.control.NetworkChecker;
import elink.mobile.im.control.TransferController;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.database.ElinkDataStore;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.protocol.request.Protocol0x0201;
import elink.mobile.im.protocol.request.Protocol0x0803;
import elink.mobile.im.protocol.request.Protocol0x0815;
import elink.mobile.im.protocol.request.Protocol0x0847;
import elink.mobile.im.protocol.request.Protocol0xA001;
import elink.mobile.im.protocol.request.Protocol0xA002;
import elink.mobile.im.protocol.request.Protocol0xE002;
import elink.mobile.im.util.DeviceUtil;
import elink.mobile.im.util.EventBus;
import elink.mobile.im.util.EventMessage;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.ProtocolEvent;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IM通信服务
 * 
 */
public class IMBaseService extends Service {
	final static String TAG = IMBaseService.class.getName();
	public static int protocolVersion = 2;
	/**
	 * Static and null until onCreate assigns it, so every connect, login and send method here
	 * depends on onCreate having run.
	 */
	protected static SocketClient session;
	static int maxPriority = Integer.MAX_VALUE;
	private static IMBaseService instance;
	static ImProtocolHandler serviceHelper;
	private BroadcastReceiver connectivityReceiver;
	private BroadcastReceiver wifiReceiver;
	String userName; // 用户名
	String password; // 密码
	/** 登陆类型 */
	byte loginType;

	/**
	 * Static maps outlive any one service instance. 40 is only the initial capacity.
	 */
	private static Map timestamps = new ConcurrentHashMap(40);
	private static Map pendingTimes = new ConcurrentHashMap(40);

	
	/**
	 * Volatile so a write on one thread is visible to others. releaseResources clears it and
	 * reconnectIfNeeded reads it.
	 */
	volatile boolean connected = false;
	// 服务唤醒锁
	private PowerManager.WakeLock wakeLock = null;
	// 是否初始化
	private boolean initialized = false;
	// 事件订阅
	private Subscription subscription = EventBus.getInstance()
			.getEvent(EventMessage.class).subscribeOn(Schedulers.io())
			.subscribe(new ProtocolEventDispatcher(this));

	// 通信连接监听 
	PacketHandler connectionListener = new SendFailureHandler(this);
	// 会话数据监听 
	PacketHandler sessionListener = new ProtocolDispatcher(this);
	// 回调队列
	private Map callbacks = new ConcurrentHashMap();
	// 登陆回调
	ResultListener loginCallback = new ProtocolCallbackHandler(this);
	// 文件传输回调
	private ResultListener fileCallback = new Protocol0202ResponseListener(this);
	// 聊天消息回调
	private ResultListener chatCallback = new Protocol0804ResponseListener(this);

	// 本地Activity权柄
	Handler handler;
	// 绑定权柄
	private LocalBinder binder = new LocalBinder();

	/**
	 * onBind returns this binder, so a client bound in the same process can call getService and
	 * reach this service object.
	 */
	public class LocalBinder extends Binder {
		public IMBaseService getService() {

			return IMBaseService.this;
		}
	}

	/**
	 * Null until onCreate sets it; releaseResources does not clear it.
	 */
	public static IMBaseService getInstance() {
		return instance;
	}

	/** 初始化session参数，连接socket*/
	private void initSessionDefaults(String host, int port, String proto) {
		// Acts only while the socket is down. A null or blank host and a zero port fall back to
		// the saved server settings, and the protocol always comes from preferences. Unlike
		// connect, it installs SessionStateListener and starts a SessionRunner thread.
		if (!session.isConnected()) {
			String hostTemp = host;
			if (host == null || "".equals(host.trim()))
				hostTemp = PreferenceUtils.getServerIp(this, 1);
			int portTemp = port;
			if (port == 0)
				portTemp = PreferenceUtils.getServerPort(this, 1).intValue();
			String protTemp = PreferenceUtils.getProtocol(this);
			session.setHost(hostTemp);
			session.setPort(portTemp);
			session.setProtocol(protTemp);
			session.setStatusListener(new SessionStateListener(this));
			session.configure();
			new Thread(new SessionRunner(this)).start();
		}
	}

	/**
	 * 连接方法
	 * 
	 * @param host
	 *            ip
	 * @param port
	 *            端口号
	 * @param proto
	 *            协议
	 */
	public void connect(String host, int port, String proto) {
		// Uses the same host and port fallback as initSessionDefaults, but installs
		// SessionStateListenerAlt and starts no SessionRunner thread.
		if (!session.isConnected()) {
			String hostTemp = host;
			if (host == null || "".equals(host.trim()))
				hostTemp = PreferenceUtils.getServerIp(this, 1);
			int portTemp = port;
			if (port == 0)
				portTemp = PreferenceUtils.getServerPort(this, 1).intValue();
			String protTemp = PreferenceUtils.getProtocol(this);
			session.setHost(hostTemp);
			session.setPort(portTemp);
			session.setProtocol(protTemp);
			session.setStatusListener(new SessionStateListenerAlt(this));
			session.configure();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// session and instance are set first, so getInstance and the send methods work once
		// onCreate returns.
		session = SocketClient.getInstance();
		instance = this;
		serviceHelper = new ImProtocolHandler(this);
		connectivityReceiver = new NetworkChangeReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(connectivityReceiver, filter);
		wifiReceiver = new WifiSignalReceiver(this);
		IntentFilter wiFiFilter = new IntentFilter();
		wiFiFilter.addAction("android.net.wifi.RSSI_CHANGED");
		registerReceiver(wifiReceiver, wiFiFilter);
		acquireWakeLock();
		// 启动声音与震动提醒循环，releaseResources 时停止
		NotificationHelper.getInstance(this).startLoops();
	}

	
	/**
	 * Builds an A001 bind request. The encoding is utf-8 joined to the client version code by &,
	 * the bind type is 1 and the device type is 4. The tag holds the text's byte length, which is
	 * 3 for this three-byte text.
	 */
	protected void sendRegistRequest() {
		Protocol0xA001 request = new Protocol0xA001();
		String rinfo = "utf-8&" + DeviceUtil.getClientVersionCode(this);
		request.setEncoding(rinfo);
		request.setCount((short) 1); // bind type
		String iccid = "key";
		request.setText(iccid);
		request.setFlag((byte) 4); // device type
		request.setTag((short) iccid.getBytes().length);
		sendProtocol(request);
		Log.d(TAG, "sendRegistRequst");
	}

	@Override
	public void onDestroy() {
		// Unsubscribing first stops ProtocolEventDispatcher from receiving events while resources
		// are torn down.
		subscription.unsubscribe();

		releaseResources();
		super.onDestroy();
	}

	/**
	 * 释放资源
	 */
	public void releaseResources() {
		// Clearing handler first means any dispatch during teardown skips the Activity message.
		handler = null;

		// The null checks let a second call skip unregisterReceiver, which throws for a receiver
		// that is not registered.
		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}
		if (wifiReceiver != null) {
			unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}
		// 断开网络
		session.disconnect();
		// 清除缓存数据
		TransferController.requestStop();
		connected = false;
		// 释放服务锁
		releaseWakeLock();
		
		// Both databases are looked up by the saved user name, so the instances for the current
		// user are the ones closed.
		String name = PreferenceUtils.getUserName(this); // 获取用户名
		ContactDatabase.getInstance(this, name).close();// 关闭联系人数据库
		MessageDatabase.getInstance(this, name).close(); // 关闭消息数据库
		// 停止循环通知
		NotificationHelper.getInstance(this).stopLoops();

		
		ElinkDataStore.getInstance(this).close();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * A null or empty action falls back to the protocol's simple class name, for example
	 * Protocol0xB007. The protocol is attached as a Serializable extra under the key Protocol. A
	 * null protocol sends nothing.
	 */
	void sendBroadcastProtocol(String action, BaseProtocol protocol) {
		if (protocol != null) {
			String actionTemp = action;
			if (action == null || "".equals(action))
				actionTemp = protocol.getClass().getSimpleName();
			Intent broadAciton = new Intent(actionTemp);
			Bundle bundle = new Bundle();
			bundle.putSerializable("Protocol", protocol);
			broadAciton.putExtras(bundle);
			sendBroadcast(broadAciton);
		}
	}

	
	/**
	 * Listeners are grouped first by command number, then by string key, and a repeated key
	 * replaces the earlier listener. Putting the inner map back is what stores it the first time.
	 */
	public void addCallback(String key, int action, ResultListener rl) {
		Map handler = (Map) this.callbacks.get(action);
		if (handler == null)
			handler = new ConcurrentHashMap();
		handler.put(key, rl);
		this.callbacks.put(action, handler);
	}

	
	/**
	 * Removal goes by key alone. An emptied inner map is dropped, which leaves no entry for that
	 * command.
	 */
	public void removeCallback(String key, int action, ResultListener rl) {
		Map handler = (Map) this.callbacks.get(action);
		if (handler != null) {
			handler.remove(key);
			if (handler.size() == 0)
				this.callbacks.remove(action);
		}
	}

	protected void dispatchProtocol(BaseProtocol p) {
		ProtocolEvent pe = new ProtocolEvent(p.getHeader().getCommand(), p);
		EventBus.getInstance().post(pe);
		Message msg = Message.obtain();
		msg.what = p.getHeader().getCommand();
		msg.obj = p;
		if (this.handler != null)
			this.handler.sendMessage(msg);
	}

	/**
	 * EventBus receives only the action number with a null protocol, while the handler also gets
	 * the text as obj.
	 */
	protected void dispatchMessage(int actionIndex, String msg) {
		ProtocolEvent pe = new ProtocolEvent(actionIndex, null);
		EventBus.getInstance().post(pe);
		Message message = Message.obtain();
		message.what = actionIndex;
		message.obj = msg;
		if (this.handler != null)
			this.handler.sendMessage(message);
	}

	/**
	 * The same Bundle goes to both the handler Message and the ProtocolEvent, so both see msgID,
	 * msgType, msgContent and msgSendTime.
	 */
	protected void dispatchMessageWithData(BaseProtocol p, String id,
			String type, String content, long sendtime) {
		Message msg = Message.obtain();
		msg.what = p.getHeader().getCommand();
		msg.obj = p;
		Bundle data = new Bundle();
		data.putString("msgID", id);
		data.putString("msgType", type);
		data.putString("msgContent", content);
		data.putLong("msgSendTime", sendtime);
		msg.setData(data);
		ProtocolEvent pe = new ProtocolEvent(p.getHeader().getCommand(), p);
		pe.bundle = data;
		EventBus.getInstance().post(pe);
		if (this.handler != null)
			this.handler.sendMessage(msg);
	}

	protected void dispatchFailure(BaseProtocol p) {
		Message msg = Message.obtain();
		// Failures use the negated command, so command 2052 is reported as -2052 and listeners can
		// tell it apart from a success for the same command.
		msg.what = -1 * p.getHeader().getCommand();
		msg.obj = p;
		ProtocolEvent pe = new ProtocolEvent(-1 * p.getHeader().getCommand(),
				p);
		EventBus.getInstance().post(pe);
		if (this.handler != null)
			this.handler.sendMessage(msg);
	}

	/**
	 * Each listener for the protocol's command gets the key it was registered under and stays
	 * registered afterwards. Because the inner map is a ConcurrentHashMap, a listener may remove
	 * itself during this loop without an exception.
	 */
	final void dispatchToCallbacks(BaseProtocol protocol) {
		if (protocol != null) {
			int action = protocol.getHeader().getCommand();
			Map runnable = (Map) this.callbacks.get(action);
			if (runnable != null) {
				Set<String> keys = (Set<String>) runnable.keySet();
				for (String key : keys) {
					ResultListener obj = (ResultListener) runnable.get(key);
					if (obj != null)
						obj.onResult(protocol, key);
				}
			}
		}
	}

	/** 登陆方法*/
	public void login(String name, String passwd, byte type) {
		this.userName = name;
		this.password = passwd;
		this.loginType = type;
		// The credential fields are set first, so they hold the latest values whichever branch
		// runs.
		int netType = NetworkChecker.getNetworkType(this);
		//没网络
		if (netType == 0) {
			dispatchMessage(65281, "没有网络，无法发送消息，请设置网络后再次尝试！");
		} else {
			if (!session.isConnected()) {
				//是否连接
				Log.e("ImLog", "need init session");
				// The callback is registered before the session is configured, so it is already in
				// place for anything dispatched under command 2.
				addCallback("IMBaseService", 2, loginCallback);
				initSessionDefaults(PreferenceUtils.getServerIp(this, 1), PreferenceUtils.getServerPort(this,
						1).intValue(), PreferenceUtils.getProtocol(this));
			} else {
				Log.e("ImLog", "login direct");
				sendLogin(name, passwd, type);
			}
		}
	}

	/**使用A002协议登陆*/
	void sendLogin(String name, String passwd, byte type) {
		// The name and password lengths are char counts narrowed to short.
		String regId = SharedPrefs.getString(this, "regId");
		Protocol0xA002 request = new Protocol0xA002();
		request.setName(name); // username
		request.setCode((short) name.length());
		request.setPassword(passwd);
		request.setPort((short) passwd.length());
		request.setKind(type);
		request.setExtra(regId);
		request.setMode((byte) 1);
		sendProtocol(request);
	}

	
	public void sendProtocol(BaseProtocol p) {
		session.sendPacket(p);
	}

	public void sendMessage0815(String id, Protocol0x0815 protocol, int type) {
		session.sendPacket(protocol);
		serviceHelper.saveMeetingMessage(id, protocol, type);
	}

	public void sendProtocol0847(Protocol0x0847 protocol, int issend) {
		session.sendPacket(protocol);
		serviceHelper.saveOutgoingMessage(protocol, issend);
	}
	
	
	public void sendProtocolE002(Protocol0xE002 protocol, int type ) {
		session.sendPacket(protocol);
		serviceHelper.saveOutgoingMessageQuiet(protocol.getRecord(), type );
	}

	
	/**
	 * Registered under the packet UUID for command 514 before sending, so the file callback is in
	 * place before any reply.
	 */
	public void sendProtocol0201(Protocol0x0201 p) {
		this.addCallback(p.getUuid().toString(), 514,
				this.fileCallback);
		sendProtocol(p);
	}

	/**发送消息*/
	public void sendProtocol0803(Protocol0x0803 p) {
		// Keyed by session ID under command 2052. Messages in the same session share one key, so
		// each registration replaces the previous listener.
		this.addCallback(p.getSessionId().toString(), 2052, this.chatCallback);
		sendProtocol(p);
	}

	/**
	 * 设置本地Activity权柄
	 * @param handler Activity权柄
	 * */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Returns false for a null or blank name. Otherwise it compares the name with the top Activity
	 * class of the first running task.
	 */
	public boolean isTopActivity(String topActivity) {
		if (topActivity == null || "".equals(topActivity.trim()))
			return false;
		// 是否是栈最上面的AC
		ActivityManager am = (ActivityManager) getSystemService("activity");
		List running = am.getRunningTasks(1);
		return (running != null) && (running.size() > 0)
				&& (topActivity.equals(((ActivityManager.RunningTaskInfo) running
						.get(0)).topActivity.getClassName()));
	}

	/**
	 * Same check as isTopActivity, but against the task's base Activity.
	 */
	public boolean isBaseActivity(String topActivity) {
		if (topActivity == null || "".equals(topActivity.trim()))
			return false;
		// 是否是栈最底部的Activity
		ActivityManager am = (ActivityManager) getSystemService("activity");
		List running = am.getRunningTasks(1);
		return (running != null) && (running.size() > 0)
				&& (topActivity.equals(((ActivityManager.RunningTaskInfo) running
						.get(0)).baseActivity.getClassName()));
	}

	/**
	 * Returns null for a key that was never stored.
	 */
	public Long getTimestamp(String key) {
		return (Long) timestamps.get(key);
	}

	public void putTimestamp(String key, Long value) {
		timestamps.put(key, value);
	}

	

	public void putPendingTime(String key, Long value) {
		pendingTimes.put(key, value);
	}

	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService("power");
			int ONAFTERRELEASE = 0x20000000;
			// The partial lock keeps the CPU running while the screen may turn off, and the lock
			// is tagged with this class's canonical name.
			wakeLock = pm.newWakeLock(
					ONAFTERRELEASE | PowerManager.PARTIAL_WAKE_LOCK, getClass()
							.getCanonicalName());
			if (wakeLock != null) {
				wakeLock.acquire();
			}
		}
	}

	private void releaseWakeLock() {
		// Only a held lock is released. The field is then cleared so acquireWakeLock can create a
		// new lock.
		if ((wakeLock != null) && (wakeLock.isHeld())) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	public int getConnectionState() {
		return session.isConnected() ? 65280 : 65282;
	}

	
	public void reconnectIfNeeded() {
		// Acts only when connected is set and a transfer is running without a stop request. The
		// login callback is re-registered before the session is reconfigured and the transfer
		// restarts.
		if ((connected) && 
				(TransferController.isRunning()) && 
				(!TransferController.isStopRequested())) {
			addCallback("IMBaseService", 2, loginCallback);
			session.configure();
			TransferController.start2(session);
		}
	}
}
