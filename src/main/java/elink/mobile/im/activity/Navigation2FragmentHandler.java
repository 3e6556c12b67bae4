/*
 * Handles messages posted to NavigationFragment2. For the Protocol0x0920 reply it compares each
 * app's info and icon versions with those stored in appStore. It requests details for new or newer
 * apps, queues icon downloads, deletes apps the server no longer lists and then reloads. Type -101
 * swaps in a list built by NavigationRefreshTask, and the remaining types only reload.
 */
package elink.mobile.im.activity;

import android.os.Handler;
import android.os.Message;

import elink.mobile.im.entity.SessionInfo;
import elink.mobile.im.protocol.request.Protocol0x0921;
import elink.mobile.im.protocol.response.Protocol0x0920;
import elink.mobile.im.protocol.response.Protocol0x0922;

import java.util.List;
import java.util.Map;
import java.util.Set;

class Navigation2FragmentHandler extends Handler {

    final NavigationFragment2 fragment;

    Navigation2FragmentHandler(NavigationFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2336: {
                Protocol0x0920 protocol = (Protocol0x0920) msg.obj;
                List<SessionInfo> items = protocol.getItems();
                // The stored versions map is consumed: each app the server reports is removed from
                // it, so after the loop only apps missing from the reply remain.
                Map<String, SessionInfo> dbSessions = fragment.appStore.getAppVersions();

                for (SessionInfo item : items) {
                    SessionInfo dbInfo = dbSessions.remove(item.getAppId());
                    // An app with no stored entry gets both a detail request and an icon download;
                    // its target icon version goes into sAppMap before the download so a callback
                    // can read it there.
                    if (dbInfo == null) {
                        Protocol0x0921 request = new Protocol0x0921(item.getAppId());
                        fragment.imService.sendProtocol(request);
                        NavigationFragment2.sAppMap.put(item.getAppId(), item.getIconver());
                        fragment.loadAppIcon(item.getAppId());
                    } else {
                        // The two versions are checked separately: stored info 3, icon 5 against
                        // server info 4, icon 5 sends only the detail request and no download.
                        if (dbInfo.getInfover() < item.getInfover()) {
                            Protocol0x0921 request = new Protocol0x0921(item.getAppId());
                            fragment.imService.sendProtocol(request);
                        }
                        if (dbInfo.getIconver() < item.getIconver()) {
                            NavigationFragment2.sAppMap.put(item.getAppId(), item.getIconver());
                            fragment.loadAppIcon(item.getAppId());
                        }
                    }
                }

                // Entries the server no longer reports are dropped locally
                Set<String> leftKeys = dbSessions.keySet();
                for (String key : leftKeys) {
                    fragment.appStore.deleteApp(key);
                }

                fragment.loadData();
                break;
            }

            // Posted by NavigationRefreshTask with the rebuilt list
            case -101:
                synchronized (fragment.items) {
                    // The list reference is replaced rather than mutated, then handed to the
                    // adapter before the adapter is notified.
                    fragment.items = (List) msg.obj;
                    fragment.adapter.setItems(fragment.items);
                    fragment.adapter.notifyDataSetChanged();
                }
                break;
            // These types only trigger loadData(); the handler reads nothing from their payload.
            case 2325:
            case 2326:
                fragment.loadData();
                break;
            case 2338: {
                Protocol0x0922 protocol = (Protocol0x0922) msg.obj;
                fragment.loadData();
                break;
            }
            default:
                break;
        }
    }
}
