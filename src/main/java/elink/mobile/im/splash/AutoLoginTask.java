/*
 * Decides where the splash screen goes when its countdown's onFinish runs: to the main page if the
 * socket is already connected, into a login with known credentials, or to the login screen.
 * Credentials come from SplashFragment's static fields, and from preferences only when both are
 * empty. A login's answer arrives later through SplashFragment.MessageHandler.
 */
package elink.mobile.im.splash;

import android.util.Log;
import android.widget.Toast;

import elink.mobile.im.activity.LoginActivity;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.net.SocketClient;
import elink.mobile.im.timer.CountdownTimer;
import elink.mobile.im.util.PreferenceUtils;

class AutoLoginTask extends CountdownTimer {
  final IMServiceConnection connection;

  AutoLoginTask(IMServiceConnection imServiceConnection, long duration, boolean autoStart) {
    super(duration, autoStart);
    this.connection = imServiceConnection;
  }

  @Override
  public void onFinish() {
    // Preferences are read only when both values are empty. A user name with no password, or the
    // reverse, keeps the partial value and, unless already connected, leads to the login screen.
    if ((SplashFragment.userName == null || "".equals(SplashFragment.userName)) && (SplashFragment.password == null || "".equals(SplashFragment.password))) {
      SplashFragment.userName = PreferenceUtils.getUserName(BaseApplication.getInstance());
      SplashFragment.password = PreferenceUtils.getString2(BaseApplication.getInstance(), SplashFragment.userName);
    }
    boolean connected = SocketClient.getInstance().isConnected();
    if (connected) {
      this.connection.fragment.navigate(1);
    } else if (SplashFragment.userName != null && !"".equals(SplashFragment.userName) && SplashFragment.password != null && !"".equals(SplashFragment.password)) {
      if (this.connection.fragment.service.isBaseActivity(LoginActivity.class.getName()))
        Toast.makeText(this.connection.fragment, "need finish LoginActivity", Toast.LENGTH_LONG).show();
      PreferenceUtils.setUserName(BaseApplication.getInstance(), SplashFragment.userName);
      PreferenceUtils.saveString(BaseApplication.getInstance(), SplashFragment.userName, SplashFragment.password);
      // Opened before login so that handleLoginResponse finds a non-null chatDatabase and writes
      // this user's records.
      this.connection.fragment.chatDatabase = ContactDatabase.getInstance(BaseApplication.getInstance(), SplashFragment.userName);
      this.connection.fragment.service.login(SplashFragment.userName, SplashFragment.password, (byte) 4);
    } else {
      Log.e("Splash", "start page 0");
      this.connection.fragment.navigate(0);
    }
  }

}
