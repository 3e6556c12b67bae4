package elink.mobile.im.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import elink.mobile.im.service.IMBaseService;
import elink.mobile.im.util.AppConfig;
import elink.mobile.im.util.PreferenceUtils;
import imserver.ImServer;

/**
 * What the phone does for the program and Robolectric doesn't: runs the stand-in IM server,
 * creates IMBaseService and hands its binder to every bindService for it (the screens bind with
 * new Intent(this, IMBaseService.class)), and runs the main looper while the socket threads post to it.
 */
public final class Host {
	/** The in-process server; null when one was already listening on the config's port. */
	public final ImServer server;
	public final IMBaseService service;
	private final ServiceController<IMBaseService> controller;

	private Host(ImServer server, ServiceController<IMBaseService> controller) {
		this.server = server;
		this.controller = controller;
		this.service = controller.get();
	}

	/**
	 * freePorts: the server takes free ports and the client is pointed at them through its own
	 * setting (PreferenceUtils.saveServerInfo); else the config's ports, reusing a listening server.
	 */
	public static Host start(boolean freePorts) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int imPort = Integer.parseInt(AppConfig.getValue("network.port").trim());
		ImServer server = null;
		if (freePorts || !listening(imPort)) {
			server = new ImServer();
			server.start(freePorts ? 0 : imPort, freePorts ? 0 : Integer.parseInt(AppConfig.getValue("http.port").trim()));
		}
		if (freePorts) {
			PreferenceUtils.saveServerInfo(app, 1, AppConfig.getValue("network.ip").trim(), server.imPort(), server.httpPort());
			PreferenceUtils.setProtocol(app, AppConfig.getValue("network.protocol").trim());
		}
		ServiceController<IMBaseService> controller = Robolectric.buildService(IMBaseService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMBaseService.class),
				controller.get().onBind(null));
		return new Host(server, controller);
	}

	public void stop() {
		controller.destroy();
		if (server != null)
			server.stop();
	}

	/** Runs the main looper (its clock too, for the screens' timers) until condition holds; false on timeout. */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return true;
	}

	private static boolean listening(int port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
