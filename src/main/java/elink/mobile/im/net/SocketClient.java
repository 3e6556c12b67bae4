/*
 * Singleton MINA client that owns one connector and one server session. configure builds a TCP or
 * UDP connector with its filter chain, and connect starts an asynchronous connect whose result
 * ConnectListener stores in the static session. sendPacket queues writes on the worker pool, and
 * disconnect closes the session. Connection changes go to one static ConnectionListener. configure
 * must run before connect, and the listener must be set before configure, because the resend
 * filter receives it at that point.
 */
package elink.mobile.im.net;

import android.annotation.SuppressLint;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.transport.socket.nio.NioDatagramConnector;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import elink.mobile.im.net.codec.CodecFilter;
import elink.mobile.im.net.codec.FragmentFilter;
import elink.mobile.im.net.codec.ResendFilter;
import elink.mobile.im.protocol.BaseProtocol;

@SuppressLint("NewApi")
public class SocketClient {

	static final String logTag = SocketClient.class.getName();

	private static SocketClient instance = null;
	private IoConnector connector = null;

	// 当前连接服务器的 IoSession 对象
	static IoSession session = null;
	private boolean connected = false;
	private boolean connecting = false;

	String host;
	int port;
	/**
	 * Any value other than "tcp", in any letter case, selects the datagram connector.
	 */
	String protocol = "UDP"; // 默认使用 UDP 协议

	static ConnectionListener statusListener;

	public ConnectionListener getStatusListener(){
		return statusListener;
	}

	public void setStatusListener(ConnectionListener listener){
		statusListener = listener;
	}

	private SocketClient() {
	}

	public IoSession getSession() {
		return session;
	}

	public boolean isConnected() {
		return connected;
	}

	/** From connect() until disconnect(): a link lost meanwhile was not asked for. */
	public boolean isConnecting() {
		return connecting;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized SocketClient getInstance(){
		if(instance == null){
			instance = new SocketClient();
		}

		return instance;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public void configure()	{
		// Disposing the old connector first lets configure be called again, for example after
		// setProtocol changes the transport.
		if(connector != null) {
			connector.dispose();
		}

		if("tcp".equalsIgnoreCase(protocol)) {
			NioSocketConnector tcpConnector = new NioSocketConnector();
			tcpConnector.getSessionConfig().setTcpNoDelay(true);
			connector = tcpConnector;
		}
		else {
			connector = new NioDatagramConnector();
		}
		connector.setConnectTimeoutMillis(300 * 1000); // 5分钟连接超时

		connector.getSessionConfig().setIdleTime(IdleStatus.WRITER_IDLE, 30);		// 如果30秒内没有写操作则激发心跳事件
		connector.getSessionConfig().setUseReadOperation(true);
		// 核心业务处理入口为 ClientHandler
		connector.setHandler(new ClientHandler());

		// 数据编解码过滤器，负责数据解包以及拆包
		connector.getFilterChain().addLast("bytePacket", new CodecFilter());
		// 线程池执行过滤器，指定缺省的工作线程
		connector.getFilterChain().addLast("threadPool", new ExecutorFilter(5, 5, 5L, TimeUnit.MINUTES));
		HeartbeatFactory heartbeatFactory = new HeartbeatFactory();
		HeartbeatTimeoutHandler heartbeatHandlder = new HeartbeatTimeoutHandler();
		// 定义心跳拦截器
		KeepAliveFilter kaf = new KeepAliveFilter(heartbeatFactory, IdleStatus.WRITER_IDLE, heartbeatHandlder);
		// With forwarding off, the idle events this filter handles end here and do not reach
		// ClientHandler.
		kaf.setForwardEvent(false);
		kaf.setRequestInterval(20); // 每隔20秒发送一次心跳包
		kaf.setRequestTimeout(30);	// 发送请求之后超过30秒没有响应则视为掉线
		// Incoming data passes the filters in the order they are added and outgoing data passes
		// them in reverse. So the heartbeat filter sees what bytePacket has decoded, and
		// combinationPacket is the last step before ClientHandler.
		connector.getFilterChain().addLast("heartbeat", kaf);
		// 定义发送消息时保证至少送达一次的拦截器
		connector.getFilterChain().addLast("AckPacket", new ResendFilter(connector, statusListener));
		// 定义组包过滤
		connector.getFilterChain().addLast("combinationPacket", new FragmentFilter());
	}

	public void connect() {
		connecting = true;
		// connector must already exist from configure, and host and port must be set. The call
		// returns at once, and ConnectListener reports the outcome.
		connector.connect(new InetSocketAddress(host, port)).addListener(new ConnectListener(this));
	}

	public void disconnect(){
		connecting = false;
		// Flags are cleared before the close, so isConnected and isConnecting are already false
		// while the close is in progress.
		setConnected(false);
		if(session != null) {
			// close(true) closes at once without flushing queued writes.
			session.close(true);
		}
	}

	public void sendPacket(BaseProtocol cmd) {
		// A null session or a null command is ignored with no callback.
		if((session == null) || (cmd == null)) {
			return;
		}

		if(session.isConnected()) {
			ThreadPools.getWorkerPool().execute(new SendTask(this, cmd));
		}
		else {
			// When a session exists but is no longer connected, the handler stored under
			// "SENDERROR_HANDLER" gets the command on the caller's thread; with no such handler
			// the command is dropped.
			PacketHandler sendErrHandler = (PacketHandler) session.getAttribute("SENDERROR_HANDLER");
			if(sendErrHandler != null) {
				sendErrHandler.handlePacket(cmd);
			}
		}
	}
}
