/*
 * Keeps the SettingFragment's imService pointing at the bound IM service while the connection is
 * up, and sets it to null when the service disconnects.
 */
package elink.mobile.im.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import elink.mobile.im.service.IMBaseService;

class SettingServiceConnection implements ServiceConnection {
    final SettingFragment activity;

    SettingServiceConnection(SettingFragment mainPage) {
        this.activity = mainPage;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The cast to IMBaseService.LocalBinder only succeeds for a binder returned by
        // IMBaseService in the same process.
        IMBaseService.LocalBinder binder = (IMBaseService.LocalBinder) service;
        activity.imService = binder.getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        activity.imService = null;
    }
}
