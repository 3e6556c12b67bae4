/*
 * Finishes a file upload from SelfChatActivity. On success it sends a Protocol0x0601 notice with
 * the payload text to the conversation's employee. It then records a file transfer in
 * messageDatabase when isSaveHistory is true, and gives the first message whose remote id equals
 * MsgID status 1 under the MD5. The user tag map supplies MsgID, MD5, FileName, FilePath, FileSize
 * and isSaveHistory.
 */
package elink.mobile.im.activity;

import elink.mobile.im.entity.ChatMessage;
import elink.mobile.im.contact.UserProfile;
import elink.mobile.im.protocol.request.Protocol0x0601;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.Map;

class SelfChatSendCallback extends com.web.client.http.callback.RequestCallback
{
    final SelfChatActivity activity;
    /**
     * This text is the notice's payload; null sends an empty byte array.
     */
    final String payload;

    SelfChatSendCallback(SelfChatActivity activity, String payload)
    {
        super();
        this.activity = activity;
        this.payload = payload;
    }

    public void onSuccess(com.web.client.http.ResponseInfo response)
    {
        Protocol0x0601 body = new Protocol0x0601();
        body.setDeviceId(activity.conversation.getEmployeeId());
        body.setCount((short)514);
        body.setChannel((byte)0);
        // Starting from an empty array means a null payload sends zero bytes rather than
        // dereferencing null.
        byte content[] = "".getBytes();
        if(payload != null)
            content = payload.getBytes();
        body.setPayload(content);
        activity.service.sendProtocol(body);
        Map metadata = (Map)getUserTag();
        // The local names do not match their keys: userName holds MsgID, profileId the MD5,
        // nickname the file name and account the file path.
        String userName = (String)metadata.get("MsgID");
        String profileId = (String)metadata.get("MD5");
        String nickname = (String)metadata.get("FileName");
        String account = (String)metadata.get("FilePath");
        Long contentLength = (Long)metadata.get("FileSize");
        Boolean isSaveHistory = (Boolean)metadata.get("isSaveHistory");
        // isSaveHistory is unboxed directly, so the tag must contain it; FileSize must also be
        // present whenever history is saved.
        if(isSaveHistory.booleanValue())
        {
            // The record uses the conversation's employee id as both sender and receiver, and the
            // MsgID as both file id and message id.
            UserProfile profile = new UserProfile();
            profile.setCompleteTime(new Timestamp(System.currentTimeMillis()));
            profile.setFileID(userName);
            profile.setFileName(nickname);
            profile.setFileSize(Double.valueOf(contentLength.longValue()));
            profile.setOnLineType(Integer.valueOf(1));
            profile.setReceiverUUID(activity.conversation.getEmployeeId().toString());
            profile.setSavePathName(account);
            profile.setSenderUUID(activity.conversation.getEmployeeId().toString());
            profile.setStatus(Integer.valueOf(1));
            profile.setTransType(Integer.valueOf(1));
            profile.setMessageID(userName);
            profile.setMessageType((short)0);
            activity.messageDatabase.insertFileTransfer(profile);
        }
        if(userName != null)
        {
            // Only the first message with this id is updated
            Iterator iterator = activity.messages.iterator();
            ChatMessage message;
            do
            {
                if(!iterator.hasNext())
                    return;
                message = (ChatMessage)iterator.next();
            } while(!userName.equals(message.getRemoteId()));
            // Status 1 is stored under the MD5, but the list is redrawn only when the message's
            // send state is 1.
            message.getStatusMap().put(profileId, Integer.valueOf(1));
            if(message.getSendState() == 1)
                activity.adapter.notifyDataSetChanged();
        }
    }

    /**
     * On failure, the message with this MsgID gets status 999 under the MD5 key.
     */
    public void onFailure(com.web.client.exception.RequestException e, String error)
    {
        String profileId = (String)((Map)getUserTag()).get("MD5");
        String userName = (String)((Map)getUserTag()).get("MsgID");
        // An empty MD5 skips the update. Unlike onSuccess, this marks every message carrying the
        // MsgID and does not notify the adapter.
        if(!"".equals(profileId))
        {
            ChatMessage message;
            for(Iterator iterator = activity.messages.iterator(); iterator.hasNext();)
            {
                message = (ChatMessage)iterator.next();
                if(userName != null && userName.equals(message.getRemoteId()))
                    message.getStatusMap().put(profileId, Integer.valueOf(999));
            }
        }
    }

    public void onLoading(long currentSize, long totalSize, boolean speed)
    {
        // Progress is only forwarded to the base callback; no per-message progress is shown from
        // here.
        super.onLoading(currentSize, totalSize, speed);
    }
}
