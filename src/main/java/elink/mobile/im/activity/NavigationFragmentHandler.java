/*
 * Handles messages posted to NavigationFragment1. The Protocol0x0920 reply is reconciled with
 * stored app versions: details are requested for new or newer apps, icons are queued and unlisted
 * apps are deleted. The Protocol0x0924 reply is reconciled with stored category icon versions:
 * each changed category's list is loaded and unlisted categories are deleted. Every handled type
 * ends by rebuilding the grouped list on a new thread and delivering it to the fragment's observer
 * on the main thread.
 */
package elink.mobile.im.activity;

import android.os.Handler;
import android.os.Message;

import elink.mobile.im.entity.GroupInfo;
import elink.mobile.im.entity.SessionInfo;
import elink.mobile.im.protocol.request.Protocol0x0921;
import elink.mobile.im.protocol.response.Protocol0x0920;
import elink.mobile.im.protocol.response.Protocol0x0924;

import java.util.List;
import java.util.Map;
import java.util.Set;

class NavigationFragmentHandler extends Handler {

    final NavigationFragment1 fragment;

    NavigationFragmentHandler(NavigationFragment1 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2336: {
                Protocol0x0920 protocol = (Protocol0x0920) msg.obj;
                List<SessionInfo> items = protocol.getItems();
                // Each app the server reports is removed from this map, so only apps missing from
                // the reply are left for deletion afterwards.
                Map<String, SessionInfo> dbSessions = fragment.appStore.getAppVersions();

                for (SessionInfo item : items) {
                    SessionInfo dbInfo = dbSessions.remove(item.getAppId());
                    // A new app gets a detail request and an icon download; its icon version is
                    // put into sAppMap first so the download callback can store it.
                    if (dbInfo == null) {
                        Protocol0x0921 request = new Protocol0x0921(item.getAppId());
                        fragment.imService.sendProtocol(request);
                        NavigationFragment1.sAppMap.put(item.getAppId(), item.getIconver());
                        fragment.loadAppIcon(item.getAppId());
                    } else {
                        if (dbInfo.getInfover() < item.getInfover()) {
                            Protocol0x0921 request = new Protocol0x0921(item.getAppId());
                            fragment.imService.sendProtocol(request);
                        }
                        // Only a higher server version counts: stored icon 4 against server 5
                        // downloads, while stored 5 against server 4 does nothing.
                        if (dbInfo.getIconver() < item.getIconver()) {
                            NavigationFragment1.sAppMap.put(item.getAppId(), item.getIconver());
                            fragment.loadAppIcon(item.getAppId());
                        }
                    }
                }

                // Entries the server no longer reports are dropped locally
                Set<String> leftKeys = dbSessions.keySet();
                for (String key : leftKeys) {
                    fragment.appStore.deleteApp(key);
                }

                rx.Observable.create(fragment.callback).subscribeOn(rx.schedulers.Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(fragment.observer);
                break;
            }

            case 2340: {
                Protocol0x0924 protocol = (Protocol0x0924) msg.obj;
                List<GroupInfo> items = protocol.getItems();
                // Categories follow the same consume-then-delete pattern, keyed by category id.
                Map<String, Integer> dbGroups = fragment.appStore.getCategoryIconVersions();

                for (GroupInfo item : items) {
                    Integer dbCount = dbGroups.remove(item.getCatagoryId());

                    // A version of -1 skips the refresh, but the category was already removed from
                    // the map above, so it is not deleted.
                    if (item.getVer() != -1) {
                        // Any difference counts here, not only an increase: stored 7 against
                        // server 6 still loads, and a category with no stored version always
                        // loads.
                        if (dbCount == null || dbCount.intValue() != item.getVer()) {
                            // The pending version is recorded under the category id in the same
                            // static map that app icons use.
                            NavigationFragment1.sAppMap.put(item.getCatagoryId(), item.getVer());
                            fragment.loadAppList(item.getCatagoryId());
                        }
                    }
                }

                Set<String> leftKeys = dbGroups.keySet();
                for (String key : leftKeys) {
                    fragment.appStore.deleteCategory(key);
                }

                rx.Observable.create(fragment.callback).subscribeOn(rx.schedulers.Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(fragment.observer);
                break;
            }

            // These types carry nothing this handler reads; each only rebuilds the grouped list.
            case 2325:
            case 2326:
                rx.Observable.create(fragment.callback).subscribeOn(rx.schedulers.Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(fragment.observer);
                break;
            case 2338:
                rx.Observable.create(fragment.callback).subscribeOn(rx.schedulers.Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(fragment.observer);
                break;

            case 2341:
                rx.Observable.create(fragment.callback).subscribeOn(rx.schedulers.Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(fragment.observer);
                break;

            default:
                break;
        }
    }
}
