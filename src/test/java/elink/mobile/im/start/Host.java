package elink.mobile.im.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import elink.mobile.im.service.IMBaseService;
import elink.mobile.im.util.AppConfig;
import elink.mobile.im.util.PreferenceUtils;
import imserver.ImServer;

/**
 * What the phone does for the program and Robolectric doesn't: runs the stand-in IM server,
 * creates IMBaseService and hands its binder to every bindService for it (the screens bind with
 * new Intent(this, IMBaseService.class)), and runs the main looper while the socket threads post to it.
 * stop() ends the run as the phone does when the app goes: screens first, then the service, then the server.
 */
public final class Host {
	/** The in-process server; null when one was already listening on the config's port. */
	public final ImServer server;
	public final IMBaseService service;
	private final ServiceController<IMBaseService> controller;
	/** Every screen the program or the test created and hasn't destroyed yet, with its state (resumed, started, created). */
	private final Map<Activity, String> screens = Collections.synchronizedMap(new LinkedHashMap<Activity, String>());

	private Host(ImServer server, ServiceController<IMBaseService> controller) {
		this.server = server;
		this.controller = controller;
		this.service = controller.get();
	}

	private final Application.ActivityLifecycleCallbacks tracker = new Application.ActivityLifecycleCallbacks() {
		public void onActivityCreated(Activity a, Bundle b) { screens.put(a, "created"); }
		public void onActivityStarted(Activity a) { screens.put(a, "started"); }
		public void onActivityResumed(Activity a) { screens.put(a, "resumed"); }
		public void onActivityPaused(Activity a) { screens.put(a, "started"); }
		public void onActivityStopped(Activity a) { screens.put(a, "created"); }
		public void onActivitySaveInstanceState(Activity a, Bundle b) {}
		public void onActivityDestroyed(Activity a) { screens.remove(a); }
	};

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
		Host host = new Host(server, controller);
		app.registerActivityLifecycleCallbacks(host.tracker);
		return host;
	}

	/**
	 * As Android ends an app: the screens still open are paused, stopped and destroyed (newest first;
	 * they unbind and leave the EventBus), the program's threads finish what they are doing, then the
	 * service is destroyed (releaseResources: socket, databases), its threads end, and the server stops.
	 * So nothing of this run touches a database or socket the next test opens.
	 */
	public void stop() {
		try {
			Instrumentation instrumentation = ActivityThread.currentActivityThread().getInstrumentation();
			List<Map.Entry<Activity, String>> open = new ArrayList<Map.Entry<Activity, String>>(screens.entrySet());
			Collections.reverse(open);
			for (Map.Entry<Activity, String> screen : open) {
				Activity activity = screen.getKey();
				if (screen.getValue().equals("resumed"))
					instrumentation.callActivityOnPause(activity);
				if (!screen.getValue().equals("created"))
					instrumentation.callActivityOnStop(activity);
				instrumentation.callActivityOnDestroy(activity);
				View decor = activity.getWindow().peekDecorView(); // the window manager's part of a destroy
				if (decor != null && decor.isAttachedToWindow())
					activity.getWindowManager().removeViewImmediate(decor);
			}
			awaitProgramThreads(false);
		} finally {
			RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(tracker);
			try {
				controller.destroy();
				awaitProgramThreads(true);
			} finally {
				if (server != null)
					server.stop();
			}
		}
	}

	/**
	 * Runs the main looper until it has nothing due and no thread is running the program's code (its
	 * HTTP client's included; nor, once the service is gone, waiting in its reconnect loop); fails
	 * after 20 s naming the thread.
	 */
	private static void awaitProgramThreads(boolean released) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		if (!idleUntil(() -> {
			main.idle();
			return busyProgramThread(released) == null && main.isIdle();
		}, 20000)) {
			Thread busy = busyProgramThread(released);
			IllegalStateException e = new IllegalStateException("program thread still busy: " + busy);
			if (busy != null)
				e.setStackTrace(busy.getStackTrace());
			throw e;
		}
	}

	private static Thread busyProgramThread(boolean released) {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			Thread.State state = thread.getKey().getState();
			if (thread.getKey() == Thread.currentThread())
				continue;
			for (StackTraceElement frame : thread.getValue())
				if ((frame.getClassName().startsWith("elink.mobile.im.") || frame.getClassName().startsWith("com.web.client."))
						&& (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED
						|| released && frame.getClassName().equals("elink.mobile.im.control.TransferRunner")))
					return thread.getKey();
		}
		return null;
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
