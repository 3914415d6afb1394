/*
 * Base class for Robolectric tests of the app against a stub HTTP server. The server starts once
 * per class, and before each test newProcess resets the app's static singletons, pending requests
 * and the simulated device. Static helpers then act as the Android host (launch, next,
 * startServices) and drive the main looper (waitUntil, idleFor) and input (touch, pullDown).
 * Others read the screen (visibleTexts, latestToast) and create server-side data through plain
 * HttpURLConnection calls (registerUser, loginApp, setAvatar, multipart, get, post). The
 * running-services map is shared by the class's tests and emptied in newProcess.
 */
package com.dalvinix.groupchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.android.http.RequestManager;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.groupchat.audio.AudioPlayer;
import com.dalvinix.groupchat.manager.EarpieceController;
import com.dalvinix.groupchat.audio.SoundEffectPlayer;
import com.dalvinix.groupchat.db.UserDBOperator;
import com.dalvinix.groupchat.im.manager.ChatNotificationManager;
import com.dalvinix.groupchat.im.manager.MessageManager;
import com.dalvinix.groupchat.manager.LocationTracker;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.tool.WeChatShare;
import com.dalvinix.groupchat.view.OperatePopup;
import com.dalvinix.groupchat.view.soundview.RoundProgressLayout;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;

import stubserver.StubServer;

/**
 * What the Android host does for the app under Robolectric (start the activities and services the
 * app asks for, run its main looper), the stub server, and users made on it for a test.
 */
public abstract class AppTestSupport {
    /**
     * Seeded from System.nanoTime modulo one million, so separate runs usually start at different
     * numbers; the atomic increment gives each call its own value.
     */
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));
    /** The services running in the app's process, by class. */
    private static final Map<Class<?>, ServiceController<?>> running = new HashMap<Class<?>, ServiceController<?>>();

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * Each test is a fresh install on a fresh phone, in a new process: the app's singletons (which
     * hold an earlier test's user, context and listeners) start anew, the SD card is in, the phone
     * has a proximity sensor, and its media player plays every sound (a second long).
     */
    @Before
    public void newProcess() {
        // The process that sent an earlier test's requests is gone: none of their answers arrives.
        RequestManager.getInstance().getRequestQueue().cancelAll(request -> true);
        // Logs the app's cached user out so that no test starts signed in.
        AppCache.instance().logout();
        running.clear();
        // Each of these classes holds its singleton in a private static field named instance, set
        // to null here through ReflectionHelpers; a field of another name makes the setup throw.
        for (Class<?> type : new Class<?>[] {LocationTracker.class, LocationManagerProxy.class, AudioPlayer.class,
                EarpieceController.class, ChatNotificationManager.class, OperatePopup.class, WeChatShare.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        // The same reset for singletons whose fields have other names; SoundEffectPlayer's field
        // is assigned directly.
        ReflectionHelpers.setStaticField(MessageManager.class, "mMessageManager", null);
        ReflectionHelpers.setStaticField(RoundProgressLayout.class, "mediaPlayer", null);
        SoundEffectPlayer.instance = null;
        // With the default instance dropped, subscribers registered by an earlier test receive
        // nothing.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        // Every data source gets 1000 ms duration and 0 ms preparation delay, so prepare finishes
        // at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** A fresh 11-digit cellphone number. */
    public static String newPhone() {
        // Example: counter 123457 gives 13900123457. The modulo keeps the suffix to eight digits,
        // so the number always has 11.
        return String.format("139%08d", PHONES.incrementAndGet() % 100000000);
    }

    /** Runs the main looper (and its due delayed tasks) until the condition holds, 20 s at most. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        // This is a wall-clock deadline; the looper's clock moves separately and does not count
        // toward it.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                // Each round moves the looper clock 100 ms, running tasks due by then, and then
                // sleeps 20 ms of real time so other threads can progress.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Only exceptions from the condition or the sleep land here; the AssertionError from
            // fail is not an Exception and passes through unchanged.
            throw new AssertionError(what, e);
        }
        // A final pass runs tasks already due, including ones posted by the work the condition
        // observed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on by the given time. */
    public static void idleFor(long millis) {
        // Advances the scheduler's clock and runs, in order, the tasks that fall due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** A finger on the view at dy pixels below its top edge (negative: above it), 10 px in from its left. */
    public static void touch(Activity activity, View view, int action, int dy) {
        int[] at = new int[2];
        // Uses window coordinates, because the event goes to the activity, which dispatches it
        // from its window's decor view.
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Example: for a view at window x 0, y 300 with dy 20, the event lands at 10, 320, with
        // metaState 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + 10, at[1] + dy, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A chat client leaves. Smack 3's packet writer can miss the wake-up that makes it end the stream,
     * and the disconnect then waits for ever on the reader's lock; the test waits at most 5 s for it.
     */
    public static void leave(XMPPConnection client) {
        Thread disconnect = new Thread(client::disconnect);
        // A daemon thread, so a disconnect that never returns does not keep the JVM alive after
        // the tests.
        disconnect.setDaemon(true);
        disconnect.start();
        try {
            // Returns after 5 s whether or not the disconnect finished, and the test goes on
            // either way.
            disconnect.join(5000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A finger put on the view and drawn down by this many dp, then lifted. */
    public static void pullDown(View view, int dp) {
        float dy = ToolHelper.dpToPx(view.getContext(), dp);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The up event is at the moved position, so lifting adds no extra distance.
        float[] ys = {10, 10 + dy, 10 + dy};
        for (int i = 0; i < actions.length; i++) {
            long now = SystemClock.uptimeMillis();
            // View-local coordinates, because the event goes straight to the view's
            // dispatchTouchEvent; x stays at 100.
            MotionEvent e = MotionEvent.obtain(now, now, actions[i], 100, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Starts the activity as Android would and brings it to resumed. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // From its creation on, it is the top of the app's task (what getRunningTasks reports).
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), type);
        // setTasks replaces the whole list, so only this activity's task is reported.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
        // setup drives create, start, postCreate, resume and visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // The orientation the manifest asks for, which Android applies and Robolectric leaves unset.
        try {
            activity.setRequestedOrientation(activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(), 0).screenOrientation);
        } catch (Exception e) {
            // An activity absent from the manifest ends the test here as an AssertionError.
            throw new AssertionError(e);
        }
        return activity;
    }

    /** Starts the activity that the app asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> expected) {
        // Takes the intent off Robolectric's queue, so each started activity is launched at most
        // once and a later call sees the next one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        // Compared by class name, so a different activity than expected fails with both names
        // shown.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return launch(expected, intent);
    }

    /**
     * Starts each service the app asked for, as Android would: the first start creates it, a later one
     * goes to the running service. Returns the service.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T startServices(Class<T> type) {
        T service = null;
        Intent intent;
        // Drains the whole queue of started services; intents for other classes are taken off too
        // and never started.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                ServiceController<?> controller = running.get(type);
                if (controller == null) {
                    // The first matching intent builds and creates the service and keeps its
                    // controller in running, so later starts of that class in this test reach the
                    // same instance.
                    running.put(type, controller = Robolectric.buildService(type, intent).create());
                }
                // startCommand(0, 1) delivers the intent with flags 0 and start id 1 every time.
                service = (T) controller.withIntent(intent).startCommand(0, 1).get();
            }
        }
        // The instance from the last matching intent, or null when none was queued.
        return service;
    }

    public static String latestToast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        // Null when no toast was shown.
        return text == null ? null : text.toString();
    }

    /** The texts a person sees on the screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        // Walks the whole window from the decor view, depth first in child order.
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Covers both INVISIBLE and GONE: the view and everything under it are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add nothing; buttons and edit fields, being TextViews, are included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            // Example: current item 1 of an adapter with 5 pages gives page 2 of 5.
            texts.add("page " + (((ViewPager) view).getCurrentItem() + 1) + " of " + ((ViewPager) view).getAdapter().getCount());
        }
        // Children are visited even after a ViewPager line, so the pages' own texts follow it.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Registers a user on the stub server with the SMS code it "sent"; returns the user. */
    public static User registerUser(String phone, String password, String name) {
        get("vcode/cellphone/" + phone + "/repassword/0");
        // The verify-code request comes first so that StubServer has a code for this phone to
        // return through lastCode; the password is sent as ToolHelper.md5 of it.
        User user = Utils.parse(post("register", "cellphone=" + phone + "&password=" + ToolHelper.md5(password)
                + "&verifycode=" + StubServer.lastCode(phone)), UserList.class).first();
        // The name is saved on the server and copied onto the returned user, which was parsed
        // before the rename.
        if (name != null) {
            // URL-encoded, so names with spaces, ampersands or non-ASCII letters arrive intact.
            post("saveuser", "mid=" + user.getUid() + "&name=" + encode(name));
            user.setName(name);
        }
        return user;
    }

    /** Logs the app in as LoginActivity does once the server said yes. */
    public static User loginApp(String phone, String password) {
        String md5 = ToolHelper.md5(password);
        User user = Utils.parse(post("login", "cellphone=" + phone + "&password=" + md5), UserList.class).first();
        // The app is signed in through its cache and local user table alone; no screen runs.
        AppCache.instance().login(phone, md5, user);
        UserDBOperator.getInstance().updateUserToDB(user);
        return user;
    }

    /** Uploads an avatar for the user on the server, as the profile screen does; returns the user then. */
    public static User setAvatar(User user) {
        // Sends no extra fields and a three-byte body; the reply's first user carries the server's
        // avatar data.
        return Utils.parse(multipart("saveavatar", user, new String[0][], "avatar.jpg", new byte[] {'j', 'p', 'g'}),
                UserList.class).first();
    }

    /** Posts the fields and a file (Filedata) as the user, as the app's uploads do; returns the reply. */
    public static String multipart(String api, User u, String[][] fields, String fileName, byte[] bytes) {
        try {
            String b = "file-part";
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Caller fields come first, then mid and appid, then the file part, each opening with
            // two dashes and the boundary.
            for (String[] f : fields) {
                body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n")
                        .getBytes("UTF-8"));
            }
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"mid\"\r\n\r\n" + u.getUid() + "\r\n--" + b
                    + "\r\nContent-Disposition: form-data; name=\"appid\"\r\n\r\nchat\r\n--" + b
                    + "\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"" + fileName + "\"\r\n\r\n")
                    .getBytes("UTF-8"));
            // The raw bytes follow with no Content-Type header of their own.
            body.write(bytes);
            body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
            HttpURLConnection c = (HttpURLConnection) new URL("http://api-server.example/index.php/" + api).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
            OutputStream out = c.getOutputStream();
            body.writeTo(out);
            out.close();
            // As in call, an error status makes getInputStream throw, which ends the test with the
            // API name.
            return new String(readAll(c.getInputStream()), "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(api, e);
        }
    }

    public static String get(String apiAndParams) {
        // Parameters are path segments, and no body is sent.
        return call("GET", apiAndParams, null);
    }

    public static String post(String api, String form) {
        // Every form gets appid=chat appended, so callers pass their fields without it.
        return call("POST", api, form + "&appid=chat");
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String call(String method, String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://api-server.example/index.php/" + path)
                    .openConnection();
            c.setRequestMethod(method);
            // Only POST has a form; GET writes no body and keeps doOutput false.
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = c.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // An HTTP error status makes getInputStream throw, ending the test with the method and
            // path.
            return new String(readAll(c.getInputStream()), "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(method + " " + path, e);
        }
    }

    /** The bytes a file address of the server gives. */
    public static byte[] download(String url) throws Exception {
        // Exceptions pass to the caller unwrapped.
        return readAll(new URL(url).openStream());
    }

    public static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop; the stream is closed
        // afterwards.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    /** A content provider of the phone that answers nothing; a test's provider gives what it asks of. */
    public abstract static class DeviceProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // True reports a successful start.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
