/*
 * Hands the bound IM service to SplashFragment and starts the auto-login countdown once the
 * service is available. On disconnect it clears the service and contact database, so handler code
 * that checks chatDatabase skips its writes.
 */
package elink.mobile.im.splash;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.database.ElinkDataStore;
import elink.mobile.im.service.IMBaseService;

class IMServiceConnection implements ServiceConnection {
  final SplashFragment fragment;

  IMServiceConnection(SplashFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    this.fragment.loginRecordManager =
        ElinkDataStore.getInstance(BaseApplication.getInstance());
    this.fragment.service = ((IMBaseService.LocalBinder) service).getService();
    if (this.fragment.service != null) {
      // The handler is set before the 3000 ms AutoLoginTask starts, so that login replies reach
      // MessageHandler.
      this.fragment.service.setHandler(this.fragment.messageHandler);
      new AutoLoginTask(this, 3000L, true);
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    this.fragment.service = null;
    this.fragment.chatDatabase = null;
  }
}
