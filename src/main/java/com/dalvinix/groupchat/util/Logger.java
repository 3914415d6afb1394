/*
 * Wraps android.util.Log with a global mute flag and also holds the switch between test and
 * production base addresses. Every log method goes through println. useTestServer is static,
 * process-wide state: enableTestServer and disableTestServer flip it and getBaseUrl reads it on
 * each call, so addresses taken before a switch keep the old base.
 */
package com.dalvinix.groupchat.util;

import android.util.Log;

import com.dalvinix.groupchat.SysApplication;

public final class Logger
{
    private static boolean muted = false;

    private static boolean useTestServer = false;

    public static final String getBaseUrl()
    {
        if (useTestServer)
        {
            return "http://test-server.example/";
        }
        return "http://api-server.example/";
    }

    private static void println(int level, String tag, Throwable tr, String format, Object... args)
    {
        if (!muted)
        {
            // Without args the format string is logged verbatim, so a literal % is not read as a
            // specifier. With args it goes through String.format.
            String msg = (args.length > 0) ? String.format(format, args) : format;
            if (tr != null)
            {
                // logException passes a null format, so the Throwable's own message comes first,
                // followed by its stack trace.
                msg = String.format("%1$s\n%2$s", msg == null ? tr.getMessage() : msg, Log.getStackTraceString(tr));
            }
            // A null tag falls back to SysApplication.TAG.
            Log.println(level, tag == null ? SysApplication.TAG : tag, msg);
        }
    }

    public static void logErrorMessage(String msg)
    {
        // Logs under the literal tag "TAG" rather than SysApplication.TAG, because the tag passed
        // here is never null.
        println(Log.ERROR, "TAG", null, msg);
    }

    public static void logDebug(String tag, String format, Object... args)
    {
        println(Log.DEBUG, tag, null, format, args);
    }

    public static void logException(String tag, Throwable tr)
    {
        println(Log.ERROR, tag, tr, null);
    }

    public static void enableTestServer()
    {
        useTestServer = true;
    }

    public static void logInfo(String tag, String format, Object... args)
    {
        println(Log.INFO, tag, null, format, args);
    }

    public static void disableTestServer()
    {
        useTestServer = false;
    }

    public static void logError(String tag, String format, Object... args)
    {
        println(Log.ERROR, tag, null, format, args);
    }

    public static boolean isTestServer()
    {
        return useTestServer;
    }
}
