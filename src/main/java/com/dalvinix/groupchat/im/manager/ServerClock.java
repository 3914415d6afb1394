/*
 * Estimates how far the device clock is from the server's and adds that offset to every reading.
 * getCurrentTime, getTodayStartTime and isValidTime all read through the offset. The two fields
 * are volatile so that sync can run on a worker thread while other threads read.
 */
package com.dalvinix.groupchat.im.manager;

import com.dalvinix.groupchat.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

/**
 * The backend's clock. sync() reads the Date header of an answer from the API host and keeps the
 * difference to the device clock; until then the device clock is used as is.
 */
public final class ServerClock {
    private static final String TAG = "ServerClock";

    private static ServerClock instance;

    private volatile long offsetMillis;
    private volatile boolean synced;

    public static synchronized ServerClock getInstance() {
        if (instance == null) {
            instance = new ServerClock();
        }
        return instance;
    }

    /** Server time in seconds. */
    public long getCurrentTime() {
        // Integer division truncates: 1999 ms gives 1 s.
        return getCurrentTimeMillis() / 1000;
    }

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis() + offsetMillis;
    }

    public boolean isSynced() {
        return synced;
    }

    /** Blocks on the network: call it off the main thread. A failed attempt keeps the old offset. */
    public void sync() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(Logger.getBaseUrl()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("HEAD");
            long before = System.currentTimeMillis();
            // getDate sends the request and returns 0 when the answer has no Date header; the
            // offset is then left unchanged.
            long serverMillis = connection.getDate();
            if (serverMillis > 0) {
                // The server time is compared with the midpoint of the round trip. Sent at 1000,
                // answered at 1200, with a Date of 5000, this gives 5000 - 1100 = 3900 ms.
                offsetMillis = serverMillis - (before + System.currentTimeMillis()) / 2;
                synced = true;
            }
        } catch (IOException e) {
            Logger.logException(TAG, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Start of the current server day (device time zone), in seconds. */
    public static long getTodayStartTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getInstance().getCurrentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * An invitation (business event) is valid on the server day it was sent: sendTime, in seconds,
     * is not before the start of today.
     */
    public static boolean isValidTime(long sendTime) {
        return sendTime >= getTodayStartTime();
    }
}
