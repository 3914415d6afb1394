/*
 * Long-running Android service that keeps the XMPP session up. onCreate registers the connectivity
 * receiver and starts a heartbeat timer, and onStartCommand books the first connect when
 * credentials exist. connectOpenfire is reached from both timers and the receiver; it either
 * reports an authenticated session or starts a connect thread. The helper classes share the
 * package-private fields (connection, network state, listeners) and feed results back through
 * scheduleReconnect and the conflict handler. Incoming messages are handed to MessageManager.
 */
package com.dalvinix.groupchat.im.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.activity.MainActivity;
import com.dalvinix.groupchat.im.manager.MessageManager;
import com.dalvinix.groupchat.im.manager.XmppConnectionManager;
import com.dalvinix.groupchat.model.ConnectionStateEvent;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.util.Logger;

import de.greenrobot.event.EventBus;

import java.util.Timer;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;

public class IMCoreService extends Service {

    final static String TAG = IMCoreService.class.getSimpleName();
    private Context context;

    /**
     * Read from the timer, receiver and handler threads; it stays null until a connect attempt
     * assigns it.
     */
    XMPPConnection connection;

    private Thread connectThread;

    private Timer reconnectTimer;
    private Timer heartbeatTimer;

    int retryCount;
    NetworkInfo networkInfo;

    ConnectivityManager connectivityManager;

    /**
     * Starts true so a connect can begin before any connectivity broadcast has arrived.
     */
    boolean networkAvailable = true;

    ConnectionListener connectionListener = new ConnectionEventListener(this);

    /**
     * Field initializers run as the system constructs the service on the main thread, so the
     * handler is bound to the main looper.
     */
    Handler conflictHandler = new ConflictHandler(this);
    PacketListener systemMessageListener = new SystemMessageListener(this);
    PacketListener messageListener = new MessageListener(this);
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

    MessageManager messageManager;

    public IMCoreService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.logDebug(TAG, "onCreate");
        this.context = this;
        registerReceiver(this.connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        messageManager = MessageManager.getInstance();
        final int currentapiVersion = Build.VERSION.SDK_INT;
        Logger.logDebug(TAG, "currentapiVersion = " + currentapiVersion);
        // Foreground status raises the process priority, making the system less likely to kill the
        // service.
        if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(100, new Notification());
        }
        // A delay of 0 fires the first heartbeat at once on the heartbeat thread, before
        // reconnectTimer exists; scheduleReconnect tolerates that through its null check.
        scheduleHearbeat(0);
        reconnectTimer = new Timer();
    }

    @Override
    public void onDestroy() {

        stopForeground(true);

        unregisterReceiver(this.connectivityReceiver);
        this.reconnectTimer.cancel();
        // Nulling the timer turns later scheduleReconnect calls from listener callbacks into
        // no-ops, since scheduling on a cancelled Timer throws IllegalStateException.
        this.reconnectTimer = null;
        this.heartbeatTimer.cancel();
        if (this.connection != null) {
            // Listeners are removed first so the closing connection no longer calls into this
            // service's listeners.
            removeListeners();
            if (this.connection.isConnected()) {
                this.connection.disconnect();
            }
        }
        Logger.logDebug(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.logDebug(TAG, "onStartCommand");

        // A START_STICKY restart delivers a null intent, which is why the intent is checked.
        if (intent != null) {
            boolean push = intent.getBooleanExtra("push", false);
            if (push) {
                SysApplication.startActivity(context, MainActivity.class);
            }
        }

        String uid = AppCache.instance().getCurUser().getUid();
        String password = AppCache.instance().getPassword();
        // An empty or zero uid or password means there is nothing to log in with, so the service
        // stops itself instead of connecting.
        boolean needStart = !ToolHelper.isZeroOrEmpty(uid) && !ToolHelper.isZeroOrEmpty(password);
        if (needStart) {
            // The short delay moves the first connect onto the reconnect timer's thread, away from
            // the main thread.
            scheduleReconnect(100);
        } else {
            this.stopSelf();
        }
        return Service.START_STICKY;
    }

    /**
     * Each call schedules its own one-shot task, so several closes can queue several attempts,
     * which connectOpenfire collapses into one; after onDestroy the call does nothing.
     */
    void scheduleReconnect(long delay) {
        if (this.reconnectTimer != null) {
            this.reconnectTimer.schedule(new DelayedConnectTask(this), delay);
        }
    }

    // 每 10 分钟检查一次连接
    private void scheduleHearbeat(long delay) {
        heartbeatTimer = new Timer();
        // Timer.schedule with a period is fixed-delay, so a slow run pushes the next run back
        // instead of bunching runs together.
        heartbeatTimer.schedule(new PeriodicConnectTask(this), delay, 600000L);
    }

    /**
     * Synchronized so calls from the two timer threads and the receiver check and start the
     * connect thread as one step.
     */
    synchronized void connectOpenfire() {

        Logger.logInfo(TAG, "connectOpenfire");

        // 1 表示登录冲突
        if (AppCache.instance().getConflict() != AppCache.CONFLICT) {
            // Counts as up only for a logged-in user with network and a connected, authenticated
            // session; in that case only a state event is posted.
            if (AppCache.instance().isLogged() && this.networkAvailable && this.connection != null
                    && this.connection.isConnected()
                    && this.connection.isAuthenticated()) {
                EventBus.getDefault().post(new ConnectionStateEvent(3));
            } else if (this.networkAvailable && (connectThread == null || !connectThread.isAlive())) {
                connectThread = new com.dalvinix.groupchat.im.service.ConnectXmppThread(this);
                connectThread.start();
            }
        }
    }

    /**
     * Requires a non-null connection.
     */
    void removeListeners() {
        this.connection.removePacketListener(this.systemMessageListener);
        this.connection.removePacketListener(this.messageListener);
    }

    /**
     * Normal messages go to systemMessageListener and chat messages to messageListener; other
     * message types reach neither listener.
     */
    void addListeners() {
        this.connection.addPacketListener(this.systemMessageListener, new MessageTypeFilter(Message.Type.normal));
        this.connection.addPacketListener(this.messageListener, new MessageTypeFilter(Message.Type.chat));
    }

    private class ConnectXmppThread extends Thread {
        @Override
        public void run() {

            Logger.logDebug(TAG, "connect openfire service");
            try {
                XmppConnectionManager xmppManager = XmppConnectionManager.getInstance();
                IMCoreService.this.connection = xmppManager.initConnection();
                IMCoreService.this.connection.connect();
                IMCoreService.this.connection.addConnectionListener(IMCoreService.this.connectionListener);
                addListeners();

                String uid = AppCache.instance().getCurUser().getUid();
                String password = AppCache.instance().getPassword();
                if (!ToolHelper.isZeroOrEmpty(uid) && !ToolHelper.isZeroOrEmpty(password)) {
                    IMCoreService.this.connection.login(uid, password);
                }
            } catch (Exception e) {
                Logger.logDebug(TAG, "connect error " + e.toString());
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent intent = new Intent(this, IMCoreService.class);
        intent.setPackage(getPackageName());
        // When the app's task is removed, an alarm restarts this service 1000 ms later;
        // ELAPSED_REALTIME does not wake a sleeping device, so the restart may wait until the
        // device wakes.
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, pendingIntent);
        Logger.logInfo(TAG, "onTaskRemoved");
    }
}
