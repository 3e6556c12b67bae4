/*
 * Reacts to protocol events from an Rx stream on behalf of TogetherChatActivity. Event 0x102 sends
 * queued photos, and 0xFF00 logs in again with stored credentials while a login is pending.
 * Incoming 0x0816 messages for the open group chat are marked read and passed to the activity.
 * 0x0602 file notices request a download when the named file is not yet cached. Every branch runs
 * inside one try block whose exceptions are only printed.
 */
package elink.mobile.im.activity;

import elink.mobile.im.protocol.response.Protocol0x0602;
import elink.mobile.im.protocol.response.Protocol0x0816;
import elink.mobile.im.service.IMBaseService;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.ProtocolEvent;
import elink.mobile.im.util.StoragePaths;

import rx.functions.Action1;

import java.io.File;
import java.io.IOException;

class ChatEventHandler implements Action1 {
    final TogetherChatActivity activity;

    ChatEventHandler(TogetherChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object event) {
        ProtocolEvent protocolEvent = (ProtocolEvent) event;
        handleEvent(protocolEvent);
    }

    public void handleEvent(ProtocolEvent event) {
        try {
            switch (event.type) {
                case 0x102:
                    // Cleared first, so later 0xFF00 events no longer trigger a login.
                    activity.pendingAfterLogin = false;
                    if (activity.pendingPhotoSend) {
                        activity.sendPendingPhotos();
                        // The flag is reset after sending, so a batch is sent once, by the first
                        // 0x102 event that finds the flag set.
                        activity.pendingPhotoSend = false;
                    }
                    break;
                case 0xFF00:
                    if (activity.pendingAfterLogin) {
                        String name = PreferenceUtils.getUserName(activity);
                        String password = PreferenceUtils.getString2(activity, name);
                        // Credentials are read back from preferences, and the password is looked
                        // up with the user name as its key.
                        IMBaseService.getInstance().login(name, password, (byte) 4);
                    }
                    break;
                case 0x0816:
                    Protocol0x0816 protocol0816 = (Protocol0x0816) event.protocol;
                    // Messages whose id differs from the open group's GUUID are ignored here.
                    if (protocol0816 != null && protocol0816.getId().toString().equals(activity.togetherInfo.getGUUID())) {
                        activity.togetherDao.setTogetherReadByTogetherId(protocol0816.getId().toString(), 1);
                        activity.onMessageReceived(protocol0816);
                    }
                    break;
                case 0x602:
                    Protocol0x0602 protocol602 = (Protocol0x0602) event.protocol;
                    if (protocol602 != null && protocol602.getSequence() == 0x202) {
                        // The payload bytes are decoded with the platform default charset and used
                        // directly as a file name inside the cache folder.
                        String fileName = new String(protocol602.getPayload());
                        File file = new File(StoragePaths.chatFileCachePath + fileName);
                        // Names such as '../x' resolve to a path outside the cache folder and are
                        // skipped.
                        if (!isInCacheFolder(file)) {
                            break;
                        }
                        // A present, non-empty file is not downloaded again, while a zero-length
                        // file counts as missing.
                        if (!file.exists() || file.length() == 0) {
                            activity.requestFileDownload(fileName);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isInCacheFolder(File file) throws IOException {
        // Appending the dummy name '_' and taking the canonical parent gives the resolved folder
        // that file names are appended to. A cache path '/sd/im/cache/' yields '/sd/im/cache'.
        File base = new File(StoragePaths.chatFileCachePath + "_").getCanonicalFile().getParentFile();
        if (base == null) {
            return false;
        }
        String basePath = base.getPath();
        // The trailing separator makes the prefix test match the folder exactly, so
        // '/sd/im/cache2/f' does not start with '/sd/im/cache/'.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }
}
