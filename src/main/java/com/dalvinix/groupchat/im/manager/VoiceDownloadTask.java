/*
 * Prepares an incoming file message off the main thread before it is stored. For voice messages it
 * builds a download URL from the group id or sender id, then downloads the file into the voice
 * cache. Image messages pass through unchanged, and other file types are not saved. onPostExecute
 * then saves the message, and it posts a notification only if the chat was not visible when the
 * message arrived.
 */
package com.dalvinix.groupchat.im.manager;

import android.os.AsyncTask;

import com.dalvinix.core.model.im.ChatFileMessage;
import com.dalvinix.core.model.im.ChatImageMessage;
import com.dalvinix.core.model.im.ChatVoiceMessage;
import com.dalvinix.core.model.im.MessageType;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.db.MessageDBOperator;
import com.dalvinix.groupchat.util.FileDownloader;
import com.dalvinix.groupchat.util.Logger;
import com.dalvinix.groupchat.util.StoragePaths;

import java.io.File;

final class VoiceDownloadTask extends AsyncTask {
    /**
     * Assigned in doInBackground and read in onPostExecute; AsyncTask runs these in that order.
     */
    private ChatFileMessage message;
    private final boolean activityVisible;
    final MessageManager manager;

    VoiceDownloadTask(MessageManager manager, boolean isActivityVisible) {
        this.manager = manager;
        this.activityVisible = isActivityVisible;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The task expects exactly one ChatFileMessage as its first parameter.
        message = (ChatFileMessage) params[0];
        String voiceUrl = null;
        String[] urlSegments;
        String localPath;
        boolean shouldSave;
        if (message instanceof ChatVoiceMessage) {
            ChatVoiceMessage messageVoice = (ChatVoiceMessage) message;
            String serverFileName = messageVoice.getServerFileName();
            if (messageVoice.getMessageType() == MessageType.GROUP_CHAT) {
                // The group id must parse as an int. Example: 123456 % 30000 = 3456, so the URL
                // ends in forums/3456/123456/ followed by the server file name.
                int messageGroupId = Integer.parseInt(messageVoice.getChatGroup().getId());
                int bucket = messageGroupId % 30000;
                voiceUrl = String.format("%s%d/%d/%s",
                        "http://image.chatapp.example/chatfiles/forums/", bucket, messageGroupId, serverFileName);
            } else {
                String senderUid;
                // For a message the current user sent, the current user's id picks the folder;
                // otherwise the sender's id does, bucketed the same way.
                if (messageVoice.isSend(AppCache.instance().getCurUser().getUid())) {
                    senderUid = AppCache.instance().getCurUser().getUid();
                } else {
                    senderUid = messageVoice.getFromUser().getUid();
                }
                int userId = Integer.parseInt(senderUid);
                int bucket = userId % 30000;
                voiceUrl = String.format("%s%d/%d/%s",
                        "http://image.chatapp.example/chatfiles/users/", bucket, userId, serverFileName);
            }
            Logger.logInfo("Tool", " getChatVoiceUri " + voiceUrl);
            // The local file takes the last URL segment as its name, inside voiceCacheDir.
            urlSegments = voiceUrl.split(File.separator);
            localPath = StoragePaths.voiceCacheDir + urlSegments[urlSegments.length - 1];
            messageVoice.setLocalPath(localPath);
            // The download runs before returning, and its outcome does not change shouldSave.
            FileDownloader.downloadFile(voiceUrl, localPath, null);
            shouldSave = true;
        } else if (message instanceof ChatImageMessage) {
            // Image messages are saved without any download here.
            shouldSave = true;

        } else {
            shouldSave = false;
        }
        return Boolean.valueOf(shouldSave);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean shouldSave = (Boolean) result;
        super.onPostExecute(shouldSave);
        // Saving happens on the main thread. No notification is posted if the save returns null or
        // the chat was visible.
        if (shouldSave) {
            XMessage xmessage = MessageDBOperator.getInstance().saveMessage(message);
            if (null != xmessage && !activityVisible) {
                ChatNotificationManager.getInstance().notifyMessage(xmessage);
            }
        }
    }
}
