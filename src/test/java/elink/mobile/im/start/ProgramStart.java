package elink.mobile.im.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import elink.mobile.im.activity.R;

/**
 * Starts the program as a phone would and prints each screen it reaches with its visible texts:
 * the launcher (SplashFragment), then every activity it goes on to. With -Duser=NAME
 * -Dpassword=PW they are typed into the login screen and 登录 is pressed. Not a test (the name
 * keeps it out of a plain mvn test); run it with
 * mvn -B -q test -Dtest=ProgramStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {
	private String lastToast;

	@Test
	public void start() throws Exception {
		Host host = Host.start(false);
		System.out.println(host.server == null ? "IM server: already listening on the config's port"
				: "IM server: 127.0.0.1:" + host.server.imPort() + ", HTTP " + host.server.httpPort());
		try {
			Intent next = new Intent(RuntimeEnvironment.getApplication(), Class.forName("elink.mobile.im.splash.SplashFragment"));
			String user = System.getProperty("user"), password = System.getProperty("password");
			while (next != null) {
				Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
				Host.idleUntil(() -> false, 1500); // lets the screen fill in from the server
				show(screen);
				if (user != null && screen.getClass().getSimpleName().equals("LoginActivity")) {
					((EditText) screen.findViewById(R.id.username)).setText(user);
					((EditText) screen.findViewById(R.id.password_input)).setText(password == null ? "" : password);
					System.out.println("typed user " + user + ", pressing " + ((TextView) screen.findViewById(R.id.login_btn)).getText());
					screen.findViewById(R.id.login_btn).performClick();
					user = null;
				}
				if (screen.getClass().getSimpleName().equals("MainPage"))
					break;
				next = nextStarted(20000);
			}
			showToast();
		} finally {
			host.stop();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	/** The next activity the program starts, while its looper runs; null after timeoutMillis. */
	private Intent nextStarted(long timeoutMillis) {
		Intent[] started = new Intent[1];
		Host.idleUntil(() -> {
			showToast();
			return (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
		}, timeoutMillis);
		return started[0];
	}

	private void show(Activity screen) {
		List<String> texts = new ArrayList<String>();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("== " + screen.getClass().getSimpleName() + " " + texts);
	}

	private void showToast() {
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast))
			System.out.println("toast: " + toast);
		lastToast = toast;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown())
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0)
				texts.add(text.getText().toString());
			else if (text.getHint() != null && text.getHint().length() > 0)
				texts.add("[" + text.getHint() + "]");
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
