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

/**
 * Background task for received file messages. Voice files are downloaded into the voice directory
 * and images need no download. The message is then saved, and notified unless its conversation is
 * on screen.
 */
final class VoiceDownloadTask extends AsyncTask {
    private ChatFileMessage message;
    private final boolean activityVisible;
    final MessageManager manager;

    VoiceDownloadTask(MessageManager manager, boolean isActivityVisible) {
        this.manager = manager;
        this.activityVisible = isActivityVisible;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        message = (ChatFileMessage) aobj[0];
        String s = null;
        String[] s5;
        String s6;
        boolean flag1;
        if (message instanceof ChatVoiceMessage) {
            ChatVoiceMessage messageVoice = (ChatVoiceMessage) message;
            String s8 = messageVoice.getServerFileName();
            if (messageVoice.getMessageType() == MessageType.GROUP_CHAT) {
                // Group and user ids must be numeric or parseInt throws. The path is base, id %
                // 30000, id, then the server file name; e.g. id 61234 gives "1234/61234/name".
                int messageGroupId = Integer.parseInt(messageVoice.getChatGroup().getId());
                int i = messageGroupId % 30000;
                s = String.format("%s%d/%d/%s", new Object[]{
                        "http://image.chatapp.example/chatfiles/forums/", Integer.valueOf(i), Integer.valueOf(messageGroupId), s8
                });
            } else {
                String s10;
                // One-to-one voice paths use the sender's uid, which is the current user's for
                // messages they sent.
                if (messageVoice.isSend(AppCache.instance().getCurUser().getUid())) {
                    s10 = AppCache.instance().getCurUser().getUid();
                } else {
                    s10 = messageVoice.getFromUser().getUid();
                }
                int j = Integer.parseInt(s10);
                int k = j % 30000;
                s = String.format("%s%d/%d/%s", new Object[]{
                        "http://image.chatapp.example/chatfiles/users/", Integer.valueOf(k), Integer.valueOf(j), s8
                });
            }
            Logger.logInfo("Tool", (new StringBuilder(" getChatVoiceUri ")).append(s).toString());
            String s9 = StoragePaths.voiceCacheDir;
            // The local file takes the last URL segment as its name, inside voiceDir.
            s5 = s.split(File.separator);
            s6 = (new StringBuilder(String.valueOf(s9))).append(s5[s5.length - 1]).toString();
            messageVoice.setLocalPath(s6);
            FileDownloader.downloadFile(s, s6, null);
            flag1 = true;
        } else if (message instanceof ChatImageMessage) {
            // Images return true without a download so they are still saved.
            flag1 = true;

        } else {
            flag1 = false;
        }
        return Boolean.valueOf(flag1);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean boolean1 = (Boolean) obj;
        super.onPostExecute(boolean1);
        // Only true results are saved; other file types are never stored.
        if (boolean1) {
            XMessage xmessage = MessageDBOperator.getInstance().saveMessage(message);
            if (null != xmessage && !activityVisible) {
                ChatNotificationManager.getInstance().notifyMessage(xmessage);
            }
        }
    }
}
