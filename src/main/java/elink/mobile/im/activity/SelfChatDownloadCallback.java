/*
 * Completes or fails a file download for SelfChatActivity. The request's user tag is a map whose
 * MD5 entry identifies the file, and every message in the activity's list is checked against it.
 * Where a message's status map holds that MD5, the status becomes 1 on success (and the audio path
 * is set to the saved file) or 999 on failure. Where its mentions map holds the MD5, the
 * ProgressInfo is updated and a file-transfer record is written to messageDatabase.
 */
package elink.mobile.im.activity;

import elink.mobile.im.entity.ChatMessage;
import elink.mobile.im.entity.ProgressInfo;
import elink.mobile.im.contact.UserProfile;

import java.io.File;
import java.sql.Timestamp;
import java.util.Map;

class SelfChatDownloadCallback extends com.web.client.http.callback.RequestCallback
{
    final SelfChatActivity activity;
    /**
     * This is the key under which onSuccess reads the ProgressInfo from a matching message's
     * mentions map.
     */
    final String fileKey;

    SelfChatDownloadCallback(SelfChatActivity activity, String fileKey)
    {
        super();
        this.activity = activity;
        this.fileKey = fileKey;
    }

    /**
     * The File cast from response.result is handled only when it, the map from getUserTag() and a non-empty MD5
     * are all present; otherwise nothing happens.
     */
    public void onSuccess(com.web.client.http.ResponseInfo response)
    {
        File file = (File)response.result;
        if(file != null)
        {
            Map metadata = (Map)getUserTag();
            if(metadata != null)
            {
                String md5 = (String)metadata.get("MD5");
                if(md5 != null && !"".equals(md5))
                {
                    // Every message is visited, not just the first match, so several messages
                    // sharing one MD5 are all updated.
                    java.util.Iterator iterator = activity.messages.iterator();
                    do
                    {
                        if(!iterator.hasNext())
                            break;
                        ChatMessage message = (ChatMessage)iterator.next();
                        Map statusMap = message.getStatusMap();
                        {
                            // Status 1 marks the download as done for this message.
                            if(statusMap.containsKey(md5))
                            {
                                message.setAudioPath(file.getAbsolutePath());
                                statusMap.put(md5, Integer.valueOf(1));
                            }
                            Map sources = message.getMentions();
                            {
                                // A message whose mentions map is null gets only its status map
                                // updated.
                                if(sources != null && sources.containsKey(md5))
                                {
                                    message.setOwnerId(file.getAbsolutePath());
                                    ProgressInfo info = (ProgressInfo)sources.get(fileKey);
                                    info.setProgress(1);
                                    // The success record takes both its file id and message id
                                    // from the message's remote id. Sender and receiver come from
                                    // the message's employees, and the size and save path come
                                    // from the downloaded file, with status 1.
                                    UserProfile profile = new UserProfile();
                                    profile.setCompleteTime(new Timestamp(System.currentTimeMillis()));
                                    profile.setFileID(message.getRemoteId());
                                    profile.setMessageID(message.getRemoteId());
                                    profile.setSenderUUID(message.getSender().getEmployeeId().toString());
                                    profile.setReceiverUUID(message.getReceiver().getEmployeeId().toString());
                                    profile.setFileName(info.getLabel());
                                    profile.setFileSize(Double.valueOf(file.length()));
                                    profile.setSavePathName(file.getAbsolutePath());
                                    profile.setOnLineType(Integer.valueOf(1));
                                    profile.setStatus(Integer.valueOf(1));
                                    profile.setTransType(Integer.valueOf(1));
                                    profile.setMessageType((short)0);
                                    activity.messageDatabase.insertFileTransfer(profile);
                                }
                                // The list is redrawn once for each message visited, whether or
                                // not it matched.
                                activity.adapter.notifyDataSetChanged();
                            }
                        }
                    } while(true);
                }
            }
        }
    }

    public void onFailure(com.web.client.exception.RequestException e, String error)
    {
        String md5 = (String)((Map)getUserTag()).get("MD5");
        // An empty MD5 skips the loop and leaves every message as it was.
        if(!"".equals(md5))
        {
            java.util.Iterator iterator = activity.messages.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                ChatMessage message = (ChatMessage)iterator.next();
                Map sources = message.getStatusMap();
                {
                    if(sources.containsKey(md5))
                        sources.put(md5, Integer.valueOf(999));
                    Map photos = message.getMentions();
                    {
                        if(photos != null && photos.containsKey(md5))
                        {
                            // On failure the ProgressInfo is looked up by the MD5 itself.
                            ProgressInfo info = (ProgressInfo)photos.get(md5);
                            info.setProgress(999);
                            // The failure record has size 0, status 999 and no save path, since no
                            // file was received.
                            UserProfile profile = new UserProfile();
                            profile.setCompleteTime(new Timestamp(System.currentTimeMillis()));
                            profile.setFileID(message.getRemoteId());
                            profile.setMessageID(message.getRemoteId());
                            profile.setSenderUUID(message.getSender().getEmployeeId().toString());
                            profile.setReceiverUUID(message.getReceiver().getEmployeeId().toString());
                            profile.setFileName(info.getLabel());
                            profile.setFileSize(Double.valueOf(0.0D));
                            profile.setOnLineType(Integer.valueOf(1));
                            profile.setStatus(Integer.valueOf(999));
                            profile.setTransType(Integer.valueOf(1));
                            profile.setMessageType((short)0);
                            activity.messageDatabase.insertFileTransfer(profile);
                        }
                        // As in onSuccess, the list is redrawn for each message visited.
                        activity.adapter.notifyDataSetChanged();
                    }
                }
            } while(true);
        }
    }
}
