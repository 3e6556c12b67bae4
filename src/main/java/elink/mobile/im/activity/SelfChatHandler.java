/*
 * Dispatches service messages for SelfChatActivity. Incoming chat packets are added to the
 * conversation. Code 65280 triggers a re-login with stored credentials while an image result is
 * pending, and 258 clears that flag and sends any queued photos. Code 1538 announces a file key to
 * download into the chat cache, and 57349 advances serverPage by the pages that the returned items
 * fill.
 */
package elink.mobile.im.activity;

import android.os.Handler;
import android.os.Message;

import elink.mobile.im.protocol.response.Protocol0x0602;
import elink.mobile.im.protocol.response.Protocol0x0848;
import elink.mobile.im.protocol.response.Protocol0xE003;
import elink.mobile.im.protocol.response.Protocol0xE005;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.StoragePaths;

import java.io.File;
import java.io.IOException;

class SelfChatHandler extends Handler
{
    final SelfChatActivity host;

    SelfChatHandler(SelfChatActivity activity)
    {
        host = activity;
    }

    public void handleMessage(Message msg)
    {
        switch(msg.what)
        {
        case 57347:
            // 57347 is 0xE003, matching the Protocol0xE003 cast; the activity receives the
            // Protocol0x0848 packet wrapped inside it.
            Object object = (Protocol0xE003)msg.obj;
            if(object != null)
            {
                Protocol0x0848 p0848 = ((Protocol0xE003) (object)).getPacket();
                host.addReceivedMessage(p0848);
            }
            break;

        case 65280:
            if(host.imageResultPending)
            {
                String userName = PreferenceUtils.getUserName(host);
                // The password is read from preferences using the user name as its key.
                String password = PreferenceUtils.getString2(host, userName);
                host.service.login(userName, password, (byte)4);
            }
            break;

        case 258:
            // Clears the pending login and sends the queued photos at most once.
            host.imageResultPending = false;
            if(host.photoSendPending)
            {
                host.sendQueuedPhotos();
                host.photoSendPending = false;
            }
            break;

        case 1538:
            Object obj = (Protocol0x0602)msg.obj;
            // Only sequence 514 is handled. The payload bytes, decoded with the platform charset,
            // form the file name under chatFileCachePath.
            if(obj != null && ((Protocol0x0602) (obj)).getSequence() == 514)
            {
                String fileKey = new String(((Protocol0x0602) (obj)).getPayload());
                File file = new File((new StringBuilder()).append(StoragePaths.chatFileCachePath).append(fileKey).toString());
                // A key that resolves outside the cache folder, such as one containing ../, is
                // dropped without any download.
                if(!isInsideCacheFolder(file))
                    break;
                // The file is downloaded when it is absent or zero bytes long; a non-empty cached
                // copy is reused.
                if(!file.exists() || file.length() == 0L)
                    host.downloadFile(fileKey);
            }
            break;

        case 57349: 
            Object obj1 = (Protocol0xE005)msg.obj;
            if(obj1 != null)
            {
                int size = ((Protocol0xE005) (obj1)).getItems().size();
                // Partial pages round up: with pageSize 20, 45 items add 2 full pages plus 1 for
                // the remaining 5, so serverPage grows by 3.
                host.serverPage = host.serverPage + size / host.pageSize;
                if(size % host.pageSize > 0)
                    host.serverPage = host.serverPage + 1;
            }
            break;

        default:
            break;
        }
    }

    /**
     * Canonical paths resolve .. segments and symbolic links. The base gets a trailing separator
     * so that a sibling such as cache2 does not pass as inside cache. Any IOException counts as
     * outside.
     */
    private static boolean isInsideCacheFolder(File file)
    {
        try
        {
            String base = new File(StoragePaths.chatFileCachePath).getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        }
        catch(IOException e)
        {
            return false;
        }
    }
}
