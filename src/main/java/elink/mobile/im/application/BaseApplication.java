package elink.mobile.im.application;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.finalteam.galleryfinal.GalleryFinal;

import elink.mobile.im.contact.Conversation;
import elink.mobile.im.util.GlideImageLoader;

/**
 * The application object: one instance, set in onCreate, used as the Context of the whole
 * client, and the holder of the logged-in user.
 */
public class BaseApplication extends Application {

	private static BaseApplication instance;

	/** The logged-in user. */
	private static Conversation userSession;

	private NotificationManager notificationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 图片选择器使用 Glide 加载图片
		GalleryFinal.init(this, new GlideImageLoader());
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	public static Conversation getUserSession() {
		return userSession;
	}

	public static void setUserSession(Conversation user) {
		userSession = user;
	}

	public NotificationManager getNotificationManager() {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return notificationManager;
	}

	/**
	 * Screen size seen by the given context's window.
	 * @param which 0 width, 1 height
	 */
	public static int getActivityScreenDimension(Context context, int which) {
		DisplayMetrics metrics = new DisplayMetrics();
		if (context instanceof Activity) {
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		} else {
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		}
		return which == 0 ? metrics.widthPixels : metrics.heightPixels;
	}

	/**
	 * Screen size seen by the application.
	 * @param which 0 width, 1 height
	 */
	public static int getAppScreenDimension(int which) {
		return getActivityScreenDimension(instance, which);
	}
}
