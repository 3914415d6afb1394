/*
 * Holds one NotificationManager for the application context and, on Android 8 and later, makes
 * sure the messages channel exists before anything is posted. notifyMessage builds each
 * notification from the sender's name and the text, falling back to the app name and a default
 * line. It posts under one of two fixed ids, so a new chat message replaces the previous chat
 * notification while an invitation replaces only the previous invitation.
 */
package com.dalvinix.groupchat.im.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.dalvinix.core.model.im.MessageContentType;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.activity.MainActivity;

/**
 * Status-bar notifications for received messages. Invitations (business events) have their own
 * notification; every other message replaces the one chat notification.
 */
public final class ChatNotificationManager {
    private static final String CHANNEL_ID = "messages";
    private static final int CHAT_NOTIFICATION_ID = 1;
    private static final int BISEVENT_NOTIFICATION_ID = 2;

    private static ChatNotificationManager instance;

    private final Context mContext;
    private final NotificationManager mNotificationManager;

    private ChatNotificationManager(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating the same channel id again keeps the existing
        // channel and the user's settings for it.
        if (Build.VERSION.SDK_INT >= 26) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static synchronized ChatNotificationManager getInstance() {
        if (instance == null) {
            // The application context keeps the singleton from holding on to an activity.
            instance = new ChatNotificationManager(SysApplication.getInstance());
        }
        return instance;
    }

    /**
     * Clears every notification this app posted, invitations included.
     */
    public void cancelAll() {
        mNotificationManager.cancelAll();
    }

    public void cancelBisEventNotification() {
        mNotificationManager.cancel(BISEVENT_NOTIFICATION_ID);
    }

    /** Tapping the notification opens the home screen. */
    @SuppressWarnings("deprecation")
    public void notifyMessage(XMessage message) {
        String title = message.getFromUser() != null && !TextUtils.isEmpty(message.getFromUser().getName())
                ? message.getFromUser().getName() : mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();
        String text = TextUtils.isEmpty(message.getContent()) ? "你收到一条新消息" : message.getContent();
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
        // PendingIntent, updated in place. The intent carries no message data, so tapping any of
        // them only brings up MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The channel constructor exists only from API 26; older versions use the deprecated one,
        // hence the suppression.
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(mContext, CHANNEL_ID) : new Notification.Builder(mContext);
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);
        boolean bisEvent = message.getMessageContentType() == MessageContentType.BISEVENT;
        mNotificationManager.notify(bisEvent ? BISEVENT_NOTIFICATION_ID : CHAT_NOTIFICATION_ID, builder.build());
    }
}
