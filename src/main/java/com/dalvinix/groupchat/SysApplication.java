/*
 * Sets up the app in its own main process: networking, crash handling, the shared AppCache,
 * package version and device id, cache directories, and a ServerClockSyncTask on a new thread. It
 * keeps a list of live activities that screens add and remove, and walks that list to find the top
 * or main screen or to finish groups of activities. Logout paths reset AppCache before closing
 * screens or reopening login. Static startActivity helpers launch screens with
 * FLAG_ACTIVITY_NEW_TASK, optional extras and slide or fade transitions. The static instance is
 * assigned in onCreate, which static callers depend on.
 */
package com.dalvinix.groupchat;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.android.http.RequestManager;
import com.tencent.android.tpush.XGPushManager;
import com.dalvinix.groupchat.activity.LoginActivity;
import com.dalvinix.groupchat.activity.MainActivity;
import com.dalvinix.groupchat.im.manager.ChatNotificationManager;
import com.dalvinix.groupchat.im.service.IMCoreService;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.util.CrashHandler;
import com.dalvinix.groupchat.util.Logger;
import com.dalvinix.groupchat.util.PreferenceStore;
import com.dalvinix.groupchat.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SysApplication extends Application {
    public static final String TAG = SysApplication.class.getSimpleName();

    /**
     * Activities added through addActivity, in the order they were added. getTopActivity treats
     * the last entry as the top screen, and the exit and clear methods walk the list from its
     * start.
     */
    private List<Activity> mActivityList = new ArrayList<Activity>();
    /**
     * A separate list that addTempActivity fills and clearTempActivity finishes and empties; it
     * never touches mActivityList.
     */
    private List<Activity> tempActivityList = new ArrayList<Activity>();
    private static SysApplication instance;

    /**
     * Set from Settings.Secure.ANDROID_ID by initDeviceInfo, and null until that runs in the main
     * process.
     */
    private static String mDeviceToken;
    private int mVersionCode;
    private String mVersionName;
    /**
     * True when this process's name equals the package name. It is computed once in onCreate and
     * gates all of the startup work.
     */
    private boolean mMainProcess;

    public final static String SP_FILE_NAME = "push_msg_sp";
    public final static String API_KEY = "YOUR_API_KEY";
    public final static String SECRIT_KEY = "YOUR_SECRET_KEY";
    private PreferenceStore mSpUtil;

    /**
     * Normally returns the object assigned in onCreate. If called before that, it creates and
     * keeps a new SysApplication instead.
     */
    public static SysApplication getInstance() {
        if (instance == null) {
            instance = new SysApplication();
        }
        return instance;
    }

    public static String getDeviceToken() {
        return mDeviceToken;
    }

    private void init() {
        mSpUtil = new PreferenceStore(this, SP_FILE_NAME);
    }

    private void initDeviceInfo() {
        //device Token, 这里取的Device Id
        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        // Reads versionCode and versionName and pushes the code to AppCache. If the package lookup
        // fails, the fields keep their defaults (0 and null) and AppCache is not updated.
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
            mVersionCode = pi.versionCode;
            mVersionName = pi.versionName;
            final AppCache appCache = AppCache.instance();
            appCache.updateVersionCode(mVersionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(TAG, "NameNotFoundException : " + e.getMessage());
        }
        // Placed after the try block, so the device token is read even when the package lookup
        // failed.
        mDeviceToken = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private void initFilePath() {
        final String[] paths = {
                StoragePaths.imageCacheDir,
                StoragePaths.voiceCacheDir,
                StoragePaths.crashCacheDir,
                StoragePaths.avatarCacheDir,};
        for(int i = 0; i < paths.length; i++) {
            final File file = new File(paths[i]);
            // Creates only paths that are not already directories; mkdirs also creates any missing
            // parent directories.
            if(!file.isDirectory()) {
                file.mkdirs();
            }
        }
    }

    private void initVersionCode() {
        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
            mVersionCode = pi.versionCode;
            mVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(TAG, "NameNotFoundException : " + e.getMessage());
        }
    }

    /**
     * Finds this process in the running-process list by pid and reports whether its name is
     * exactly the package name. A process whose name has a ':' suffix fails the match, and a pid
     * missing from the list returns false.
     */
    private boolean isMainProcess(final Context context) {
        final ActivityManager am = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE));
        final List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        final int myPid = android.os.Process.myPid();

        for (ActivityManager.RunningAppProcessInfo info: processInfos) {
            if (info.pid == myPid) {
                return info.processName.equals(getPackageName());
            }
        }

        return false;
    }

    public static void startActivity(Context context, Intent intent) {
        startActivity(context, intent, false);
    }

    /**
     * setFlags replaces any flags already on the intent with FLAG_ACTIVITY_NEW_TASK, which lets a
     * non-Activity context such as this Application start a screen. With isClose true, an Activity
     * caller is finished after the launch.
     */
    public static void startActivity(Context context, Intent intent,
                                     boolean isClose) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (isClose && context instanceof Activity)
            ((Activity) context).finish();
    }

    public static void startActivity(Context context, Class<?> cls) {
        startActivity(context, cls, false, null, null);
    }

    public static void startActivity(Context context, Class<?> cls,
                                     Bundle extras) {
        startActivity(context, cls, false, extras, null);
    }

    public static void startActivity(Context context, Class<?> cls,
                                     boolean isClose) {
        startActivity(context, cls, isClose, null, null);
    }

    /**
     * Shared path for the class-based overloads. With a key, the whole bundle is nested as one
     * extra under that key. With a null key, its entries are copied as top-level extras, so a
     * bundle holding login=login_again lets the new screen call getStringExtra("login").
     */
    public static void startActivity(Context context, Class<?> cls,
                                     boolean isClose, Bundle bundle, String key) {
        Intent intent = new Intent(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (bundle != null) {
            if (key != null)
                intent.putExtra(key, bundle);
            else
                intent.putExtras(bundle);
        }
        context.startActivity(intent);
        // The slide pair is applied only when the caller is an Activity; a launch from the
        // Application context keeps the default animation.
        if (context instanceof Activity)
            ((Activity) context).overridePendingTransition(R.anim.in_from_right,
                    R.anim.in_to_left);
        if (isClose && context instanceof Activity)
            ((Activity) context).finish();
    }

    /**
     * Works like the five-argument startActivity but uses the alpha fade pair instead of the slide
     * pair.
     */
    public static void startActivityAttachAnim(Context context, Class<?> cls,
                                     boolean isClose, Bundle bundle, String key) {
        Intent intent = new Intent(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (bundle != null) {
            if (key != null)
                intent.putExtra(key, bundle);
            else
                intent.putExtras(bundle);
        }
        context.startActivity(intent);
        if (context instanceof Activity)
            ((Activity) context).overridePendingTransition(R.anim.in_from_alpha,
                    R.anim.in_to_alpha);
        if (isClose && context instanceof Activity)
            ((Activity) context).finish();
    }

    /**
     * Needs an Activity context, because the cast throws ClassCastException for any other Context.
     * No NEW_TASK flag is added, unlike startActivity.
     */
    public static void startActivityForResult(Context context, Intent intent,
                                              int requestCode) {
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Uses the same key rule as startActivity: a non-null key nests the bundle, and a null key
     * copies its entries.
     */
    public static void startActivityForResult(Context context, Class<?> cls,
                                              int requestCode, Bundle bundle, String key) {
        Intent intent = new Intent(context, cls);
        if (key != null)
            intent.putExtra(key, bundle);
        else
            intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Appends without checking for duplicates. Adding the same activity twice leaves two entries,
     * which takes two removeActivity calls to clear.
     */
    public void addActivity(Activity activity) {
        mActivityList.add(activity);
        Logger.logDebug(TAG, "added activity = " + activity.getClass().getSimpleName() + "   count = " + mActivityList.size());
    }

    /**
     * Tracks an activity for clearTempActivity only; it is not added to the main list, so
     * getTopActivity and the exit methods do not see it.
     */
    public void addTempActivity(Activity activity) {
        if(tempActivityList != null) {
            tempActivityList.add(activity);
        }
    }

    /**
     * List.remove drops the first matching entry. An activity that is not in the list leaves it
     * unchanged apart from the log line.
     */
    public void removeActivity(Activity activity) {
        mActivityList.remove(activity) ;
        Logger.logDebug(TAG, "removed activity = " + activity.getClass().getSimpleName() + "   count = " + mActivityList.size());
    }

    public boolean isActivityExist() {

        return mActivityList.size() > 0;
    }

    public int getmVersionCode() {
        return mVersionCode;
    }

    /** Returns the first MainActivity in the activity list, or null */
    public Activity getMainActivity() {
        Activity mainActivity = null;
        if(mActivityList != null && mActivityList.size() > 0) {
            Iterator<Activity> it = mActivityList.iterator();
            while(it.hasNext()) {
                Activity act = it.next();
                if(act instanceof MainActivity) {
                    mainActivity = act;
                    break;
                }
            }
        }
        return mainActivity;
    }

    /** finishes all activities except those of the given class name */
    public void clearOther(String className) {
        try {
            // finish only asks for destruction, so entries stay listed until removeActivity is
            // called for them. An exception stops the loop and is printed, and the finally block
            // still requests garbage collection.
            for (Activity activity : mActivityList) {
                // Compares the fully qualified name from getName, so className must include the
                // package, for example com.dalvinix.groupchat.activity.MainActivity. Null entries
                // are skipped.
                if (activity != null && !activity.getClass().getName().equals(className)) {
                    activity.finish();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            System.gc();
        }
    }

    /**
     * Clearing after the loop keeps a later call from finishing the same activities again.
     */
    public void clearTempActivity() {
        if (tempActivityList != null) {
            for (Activity activity : tempActivityList) {
                if (activity != null) {
                    activity.finish();
                }
            }
            tempActivityList.clear();
        }
    }

    /**
     * System.exit(0) sits in the finally block, so the process ends after each registered activity
     * is finished, or right after an exception in the loop.
     */
    public void exit() {
        try {
            for (Activity activity : mActivityList) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            System.exit(0);
        }
    }

    /**
     * Finishes all activities except those of the given class name.
     */
    public void exit(String className) {
        try {
            // Follows the same fully qualified name rule as clearOther, but requests no garbage
            // collection afterwards.
            for (int pos = 0; pos < mActivityList.size(); pos++) {
                if (!mActivityList.get(pos).getClass().getName()
                        .equals(className)) {
                    if (mActivityList.get(pos) != null)
                        mActivityList.get(pos).finish();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Finishes all activities of the given class name; num is not used.
     */
    public void exit(String className, int num) {
        try {
            // Finishes every entry whose class name matches, not only the first; two listed
            // instances of that class both finish.
            for (int position = 0; position < mActivityList.size(); position++) {
                if (mActivityList.get(position).getClass().getName()
                        .equals(className)) {
                    mActivityList.get(position).finish();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Synchronized, so concurrent first calls create a single PreferenceStore.
     */
    public synchronized PreferenceStore getSpUtil() {
        if (mSpUtil == null) {
            mSpUtil = new PreferenceStore(this, SP_FILE_NAME);
        }
        return mSpUtil;
    }

    /**
     * Stays 0 in non-main processes because initDeviceInfo runs only in the main process.
     */
    public int getVersionCode() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void logout() {
        // update state of AppCache
        AppCache.instance().logout();
        // AppCache must be reset first, because exit ends the process and nothing after it runs.
        exit();
    }

    public Activity getTopActivity(){
        // The last entry counts as top, which holds only if activities are added in creation order
        // and remove themselves. Returns null when the list is empty.
        if (mActivityList.size() > 0){
            return mActivityList.get(mActivityList.size() - 1);
        } else {
            return null;
        }
    }

    public void logoutAndRelogin() {
        // stop push and the IM service
        XGPushManager.unregisterPush(getApplicationContext());
        // Uses the static instance rather than this; they are the same object once onCreate has
        // run.
        instance.stopService(new Intent(instance, IMCoreService.class));

        ChatNotificationManager.getInstance().cancelAll();

        // The cellphone is captured before AppCache.logout runs, then passed to LoginActivity as
        // number together with login=login_again and logout=true.
        final String cellphone = AppCache.instance().getCellphone();
        final Bundle bundle = new Bundle();
        bundle.putString("login", "login_again");
        bundle.putBoolean("logout", true);
        if(!ToolHelper.isZeroOrEmpty(cellphone)) {
            bundle.putString("number", cellphone);
        }
        // update state of AppCache
        AppCache.instance().logout();
        // The three-argument overload copies the bundle's entries as top-level extras. Because the
        // Application context is passed, NEW_TASK is needed, no transition is applied and nothing
        // is finished.
        startActivity(instance, LoginActivity.class, bundle);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logDebug(TAG, "SysApplication onCreate");
        // Assigned first, so anything started below can reach the application through getInstance.
        instance = this;
        // Each process of the app creates its own Application, and this check limits the setup
        // below to the main process.
        mMainProcess = isMainProcess(this);

        if (mMainProcess) {
            RequestManager.getInstance().init(this);
            CrashHandler.getInstance().init(getApplicationContext());

            // Touches AppCache.instance() ahead of initDeviceInfo, which calls updateVersionCode
            // on the same instance.
            AppCache.instance();
            initDeviceInfo();

            initFilePath();
            // The task runs on its own thread, so onCreate does not wait for it to finish.
            new Thread(new ServerClockSyncTask(this)).start();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // System.gc is only a hint to the runtime and does not force a collection.
        System.gc();
    }
}
