/*
 * Replaces the process-wide default uncaught-exception handler with a singleton. On a crash it
 * gathers the app's version and every static field of Build into a map, writes them with the stack
 * trace and causes to a text file under StoragePaths.crashCacheDir, then after a three-second
 * pause exits the app and kills the process. init must run first with a Context, since both the
 * package lookup and the user id read depend on it. The earlier default handler is saved but is
 * called only when the throwable is null.
 */
package com.dalvinix.groupchat.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.dalvinix.groupchat.SysApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class CrashHandler implements Thread.UncaughtExceptionHandler
{
    private static CrashHandler instance;

    private Context context;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private static final String TAG = "CrashHandler";

    /**
     * Filled during uncaughtException and never cleared; as a HashMap it lists keys in no fixed
     * order.
     */
    private Map<String, String> deviceInfo = new HashMap<String, String>();

    /**
     * The pattern has only digits and hyphens, so the time can sit directly in a file name.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private CrashHandler()
    {

    }

    public static CrashHandler getInstance()
    {
        if (instance == null)
        {
            // Created on first call and kept for the life of the process; init supplies its state.
            instance = new CrashHandler();
        }
        return instance;
    }

    private String saveCrashLog(Throwable throwable)
    {
        StringBuffer buffer = new StringBuffer();

        for (Map.Entry<String, String> entry : deviceInfo.entrySet())
        {
            String key = entry.getKey();
            String value = entry.getValue();
            buffer.append(key + "=" + value + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // printStackTrace already prints the Caused by chain; the loop then adds each cause again
        // as a full trace of its own.
        throwable.printStackTrace(printWriter);
        Throwable cause = throwable.getCause();
        while (cause != null)
        {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        buffer.append(result);
        try
        {
            long timestamp = System.currentTimeMillis();
            String time = dateFormat.format(new Date());
            // Tags the file with the stored userId, or "0" when none is stored, giving names like
            // android-0-<time>.txt.
            String userId = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("userId", "0");
            String fileName = "android-" + userId + "-" + time + ".txt";
            // Without mounted external storage nothing is written, but the file name is still
            // returned.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                File dir = new File(StoragePaths.crashCacheDir);
                if (!dir.exists())
                {
                    dir.mkdirs();
                }
                // The directory path is joined by plain concatenation, so it must end with a path
                // separator.
                FileOutputStream fos = new FileOutputStream(StoragePaths.crashCacheDir + fileName);
                try
                {
                    fos.write(buffer.toString().getBytes());
                }
                finally
                {
                    fos.close();
                }
            }
            return fileName;
        }
        catch (Exception e)
        {
            // Any failure, including a context still null before init, is logged and null is
            // returned.
            Logger.logError(TAG, "an error occured while writing file...", e);
        }
        return null;
    }

    public void init(Context context)
    {
        this.context = context;
        // The earlier handler is saved before it is replaced.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        boolean handled = false;
        if (throwable != null)
        {
            // Needs the context from init.
            PackageManager pm = this.context.getPackageManager();
            try
            {
                PackageInfo pi = pm.getPackageInfo(this.context.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (pi != null)
                {
                    String versionName = (pi.versionName == null) ? "null" : pi.versionName;
                    String versionCode = pi.versionCode + "";
                    deviceInfo.put("versionName", versionName);
                    deviceInfo.put("versionCode", versionCode);
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                Logger.logError(TAG, "an error occured when collect package info", e);
            }
            // Build's fields are static, so field.get(null) reads them (MODEL, BRAND and so on); a
            // field whose value is null throws at toString, is logged and is left out of the map.
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields)
            {
                try
                {
                    field.setAccessible(true);
                    deviceInfo.put(field.getName(), field.get(null).toString());
                    Logger.logDebug(TAG, field.getName() + " : " + field.get(null));
                }
                catch (Exception e)
                {
                    Logger.logError(TAG, "an error occured when collect crash info", e);
                }
            }
            // The log is written on the crashing thread before the process is torn down.
            saveCrashLog(throwable);
            handled = true;
        }
        // handled is true for every non-null throwable, so the saved handler runs only for a null
        // one and every real crash takes the exit path.
        if (!handled && (defaultHandler != null))
        {
            defaultHandler.uncaughtException(thread, throwable);
        }
        else
        {
            try
            {
                // Blocks the crashing thread for three seconds before shutting down.
                Thread.sleep(3000);
            }
            catch (InterruptedException e)
            {
                Logger.logError(TAG, "error : ", e);
            }
            // Closes the app through SysApplication first, then kills the process; System.exit is
            // reached only if killProcess returns.
            SysApplication.getInstance().exit();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }

    }
}
