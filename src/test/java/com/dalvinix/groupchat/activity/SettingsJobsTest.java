/*
 * Drives the app end to end under Robolectric, against the stub server, through the settings
 * screen's jobs (avatar, nickname, birthday, privacy and notification switches, help, feedback,
 * cache, upgrade, test server, exit), push registration, and the event screen reached from a
 * group. Most tests begin with openSettings, which has startApp register a fresh user, sign it in,
 * launch the app from its launcher and keep that user in me. serverMe then asks the server for the
 * same user so a test can compare what was saved with what the app shows. Screens are followed
 * with next(...), which takes the activity the previous screen started. returnResult hands a
 * finished screen's result to its caller, and asynchronous work is awaited with a named waitUntil
 * condition.
 */
package com.dalvinix.groupchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.Checkable;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dalvinix.core.model.common.Forum;
import com.dalvinix.core.model.common.ForumList;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.AppTestSupport;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.db.DoubanEventDBOperator;
import com.dalvinix.groupchat.im.service.IMCoreService;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.tool.crop.CropImageActivity;
import com.dalvinix.groupchat.util.StoragePaths;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;

import stubserver.StubServer;

/**
 * Issue 14: the settings screen's jobs, push, and the event screen, each from the app's start
 * against stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends AppTestSupport {
    /**
     * Password shared by every user these tests register and sign in.
     */
    private static final String PWD = "secret1";
    /**
     * The signed-in user as registered. Only startApp and the event test set it, and serverMe
     * reads it, so a test that calls neither must not use serverMe.
     */
    private User me;

    /** The app as just installed: no one signed in (the cache object outlives a test otherwise). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarFromTheAlbumIsCroppedSavedAndShown() throws Exception {
        UserSetActivity settings = openSettings();
        settings.findViewById(R.id.user_set_head_layout).performClick();
        chooseItem(1); // "相册获取"
        // The album item must start a GET_CONTENT request. Its intent is reused below as the
        // request that the picked file answers.
        Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        // The picked picture is a 300x200 solid blue JPEG in the app's cache folder. Because it is
        // wider than tall, the square check on the server's copy shows that the crop really ran.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        writePicture(photo, Color.BLUE);
        // Answering the album request with the file's Uri makes settings start the crop screen
        // with that picture.
        shadowOf(settings).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        CropImageActivity crop = next(CropImageActivity.class);
        // Pressing done finishes the crop screen; its result is then passed to settings by hand,
        // which starts the upload.
        crop.findViewById(R.id.btn_done).performClick();
        returnResult(settings, crop);

        // The app takes the new time from the server's answer, after the server has saved it.
        waitUntil("the new avatar saved and kept", () -> {
            // Both must hold: the server's avatar time differs from the one at registration, and
            // the app's cached user has taken that same new time.
            String time = serverMe().getAvatartime();
            return !time.equals(me.getAvatartime())
                    && time.equals(AppCache.instance().getCurUser().getAvatartime());
        });
        User saved = serverMe();
        // The small avatar URL is built from the uid and the avatar time, so this fetches the
        // image just uploaded and not an earlier one.
        Bitmap onServer = BitmapFactory.decodeStream(new URL(ToolHelper.getSmallAvatarUrl(saved.getUid(),
                saved.getAvatartime())).openStream());
        // The copy is square and still blue at its middle, so the 300x200 source was cropped to a
        // square before upload.
        assertEquals(onServer.getWidth(), onServer.getHeight());
        assertTrue(blue(onServer.getPixel(onServer.getWidth() / 2, onServer.getHeight() / 2)));
        ImageView head = (ImageView) settings.findViewById(R.id.user_head);
        // The header redraws later, so it is polled; centre renders the current drawable and
        // returns 0 while none is set, and 0 never counts as blue.
        waitUntil("the new avatar shown", () -> blue(centre(head.getDrawable())));
    }

    @Test
    public void nicknameIsCheckedThenSaved() {
        UserSetActivity settings = openSettings();
        settings.findViewById(R.id.rLay_name).performClick();
        EditUserNameActivity edit = next(EditUserNameActivity.class);
        EditText field = (EditText) edit.findViewById(R.id.et_info);
        assertEquals("Tester", field.getText().toString());
        // Both names fail the screen's own check: a toast shows and the edit screen stays open, so
        // nothing reaches the server.
        for (String bad : new String[] {"Tom#1", "0"}) {
            field.setText(bad);
            pressDone(edit);
            assertEquals("您输入的昵称不合法！", latestToast());
            assertFalse(edit.isFinishing());
        }

        // An empty name passes the screen's check; the server refuses it.
        field.setText("  ");
        pressDone(edit);
        // Blank input still finishes the edit screen, so its result goes to settings, which sends
        // the name and shows the server's refusal as a toast.
        returnResult(settings, edit);
        waitUntil("the refusal", () -> "昵称不能为空".equals(latestToast()));
        // After the refusal the stored name is still the registered one.
        assertEquals("Tester", serverMe().getName());

        settings.findViewById(R.id.rLay_name).performClick();
        edit = next(EditUserNameActivity.class);
        ((EditText) edit.findViewById(R.id.et_info)).setText("Tom 2");
        pressDone(edit);
        returnResult(settings, edit);
        // A valid name is saved on the server and then shown on the settings screen.
        waitUntil("the name saved", () -> "Tom 2".equals(serverMe().getName()));
        assertTrue(visibleTexts(settings).contains("Tom 2"));
    }

    @Test
    public void birthdayOutsideFiveToHundredYearsIsRefused() {
        UserSetActivity settings = openSettings();
        // The bounds are counted in years from today: year minus 2 is under the five-year minimum
        // and year minus 101 is over the hundred-year maximum, each with its own toast.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        pickBirthday(settings, year - 2, 0, 1);
        assertEquals("用户年龄不得小于5岁", latestToast());
        pickBirthday(settings, year - 101, 0, 1);
        assertEquals("用户年龄不得大于100岁", latestToast());

        // Calendar and DatePicker count months from zero, so (1995, 5, 15) shows as 1995-06-15.
        pickBirthday(settings, 1995, 5, 15);
        assertTrue(visibleTexts(settings).contains("1995-06-15"));
        // clear() zeroes every field, so the value is local midnight of that day; the server keeps
        // the birthday as that instant in Unix seconds.
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(1995, 5, 15);
        String seconds = String.valueOf(day.getTimeInMillis() / 1000);
        waitUntil("the birthday saved", () -> seconds.equals(serverMe().getBirthday()));
    }

    @Test
    public void privacyAndNotificationSwitchesAreSavedAndKept() {
        UserSetActivity settings = openSettings();
        settings.findViewById(R.id.privacy_setting_layout).performClick();
        PrivacySettingActivity privacy = next(PrivacySettingActivity.class);
        // A new user starts with privacy off and with invitation notifications on.
        assertFalse(((Checkable) privacy.findViewById(R.id.privacy_switch)).isChecked());
        privacy.findViewById(R.id.privacy_switch).performClick();
        // The app keeps the choice once the server's answer is back, not when the server has it.
        waitUntil("privacy on at the server and in the app", () -> serverMe().getSetting().isPrivacyOn()
                && AppCache.instance().getCurUser().getSetting().isPrivacyOn());
        // Back closes the switch screen, so the next click on settings opens a new instance that
        // must read the kept state.
        privacy.onBackPressed();

        settings.findViewById(R.id.message_notification_layoutt).performClick();
        NotificationSettingActivity notification = next(NotificationSettingActivity.class);
        assertTrue(((Checkable) notification.findViewById(R.id.notification_switch)).isChecked());
        notification.findViewById(R.id.notification_switch).performClick();
        waitUntil("invitations off at the server and in the app", () -> !serverMe().getSetting().isBiseventOn()
                && !AppCache.instance().getCurUser().getSetting().isBiseventOn());
        notification.onBackPressed();

        // On return both screens show what was chosen.
        settings.findViewById(R.id.privacy_setting_layout).performClick();
        // A new privacy screen shows the switch on, so the choice outlived the screen that made
        // it.
        assertTrue(((Checkable) next(PrivacySettingActivity.class).findViewById(R.id.privacy_switch))
                .isChecked());
        settings.findViewById(R.id.message_notification_layoutt).performClick();
        assertFalse(((Checkable) next(NotificationSettingActivity.class)
                .findViewById(R.id.notification_switch)).isChecked());
    }

    @Test
    public void helpQuestionsOpenAndClose() {
        UserSetActivity settings = openSettings();
        settings.findViewById(R.id.help_layout).performClick();
        HelpActivity help = next(HelpActivity.class);
        ExpandableListView list = (ExpandableListView) help.findViewById(R.id.help_list);
        // Each row pairs a question title with its answer text. An answer is visible only while
        // its group is expanded.
        String[][] qa = {{"什么是活动？", help.getString(R.string.help_first_row_disable)},
                {"谁会收到我的活动？", help.getString(R.string.help_second_row_disable)},
                {"怎样加入活动？", help.getString(R.string.help_three_row_disable)},
                {"活动能持续多久？", help.getString(R.string.help_fourthly_row_disable)},
                {"多久能发布一次？", help.getString(R.string.help_five_row_disable)}};
        // Each group is opened and then closed before the next one, so at most one answer is on
        // screen and a visible answer belongs to group g.
        for (int g = 0; g < qa.length; g++) {
            assertTrue(visibleTexts(help).contains(qa[g][0]));
            assertFalse(visibleTexts(help).contains(qa[g][1]));
            clickGroup(list, g);
            assertTrue(visibleTexts(help).contains(qa[g][1]));
            clickGroup(list, g);
            assertFalse(visibleTexts(help).contains(qa[g][1]));
        }
    }

    @Test
    public void feedbackIsSent() {
        UserSetActivity settings = openSettings();
        settings.findViewById(R.id.rLay_suggest).performClick();
        FeedbackActivity feedback = next(FeedbackActivity.class);
        // Sending with an empty field is stopped on the device with a toast, before any request.
        feedback.findViewById(R.id.suggest_send).performClick();
        assertEquals("请输入反馈内容", latestToast());

        ((EditText) feedback.findViewById(R.id.suggest_content)).setText("地图上看不到朋友");
        feedback.findViewById(R.id.suggest_send).performClick();
        waitUntil("the thanks", () -> "感谢您的反馈".equals(latestToast()));
        // After the thanks the screen finishes, and the stub server has recorded the text under
        // this user's uid.
        assertTrue(feedback.isFinishing());
        assertEquals("地图上看不到朋友", StubServer.lastFeedback(me.getUid()));
    }

    @Test
    public void legalTextOpensFromRegistration() {
        // External storage is marked mounted before the loading screen starts, as launchApp also
        // does.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoadingScreenActivity guide = launch(LoadingScreenActivity.class, launcher());
        ((ViewPager) guide.findViewById(R.id.viewPage)).setCurrentItem(4);
        guide.findViewById(R.id.btn_register).performClick();
        RegisterNumberActivity register = next(RegisterNumberActivity.class);
        register.findViewById(R.id.legal_entrance).performClick();
        LegalReadActivity legal = next(LegalReadActivity.class);
        // The text loads later; once its first sentence shows, a later line is looked for in the
        // joined visible texts.
        waitUntil("the legal text", () -> visibleTexts(legal).contains("请在使用前仔细阅读本协议。"));
        assertTrue(visibleTexts(legal).toString().contains("二、请勿发布违法或骚扰信息。"));
    }

    @Test
    public void clearCacheEmptiesTheCacheFolders() throws Exception {
        UserSetActivity settings = openSettings();
        // One empty file goes into each of the avatar, image and voice cache folders; cached
        // creates a folder when it is missing.
        File avatar = cached(StoragePaths.avatarCacheDir), image = cached(StoragePaths.imageCacheDir),
                voice = cached(StoragePaths.voiceCacheDir);
        settings.findViewById(R.id.rLay_clear).performClick();
        waitUntil("the cache cleared", () -> "缓存已清除".equals(latestToast()));
        // All three files must be gone, not just the toast shown.
        assertFalse(avatar.exists() || image.exists() || voice.exists());
    }

    @Test
    public void newerStoredVersionIsOfferedForDownload() {
        // The stored upgrade info has a version code one above the installed one, so the app
        // treats it as newer. Its name, size, date, log and URL are what the screen and the dialog
        // must show.
        AppCache.instance().setUpgradeInfo("{\"versionCode\":" + (SysApplication.getInstance().getVersionCode() + 1)
                + ",\"versionName\":\"1.1\",\"fileSize\":\"6.2M\","
                + "\"updateDate\":\"2024-06-01\",\"updateLog\":\"地图更快了\",\"url\":\"http://static.example/app-1.1.apk\"}");
        UserSetActivity settings = openSettings();
        assertTrue(visibleTexts(settings).containsAll(Arrays.asList("新", "发现新版本: 1.1")));
        // A normal user sees no test-server switch; see testServerSwitchIsOfferedToPresetAdmins.
        assertFalse(visibleTexts(settings).contains("测试服务器"));
        settings.findViewById(R.id.rLay_upgrade).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The dialog body lists version, size, date and log on separate lines, in this order.
        assertTrue(((TextView) prompt.findViewById(R.id.alert_message)).getText().toString()
                .contains("版本号：1.1\n文件大小：6.2M\n更新日期：2024-06-01\n更新日志：\n地图更快了"));
        prompt.findViewById(R.id.alert_positive).performClick();
        // Confirming opens the stored download URL with ACTION_VIEW.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://static.example/app-1.1.apk", download.getDataString());
    }

    @Test
    public void testServerSwitchIsOfferedToPresetAdmins() {
        // Signs in straight through the cache as the first preset user id, with the birthday in
        // Unix seconds. me stays unset here, so this test never calls serverMe.
        AppCache.instance().login("13800000001", ToolHelper.md5(PWD), Utils.parse("{\"uid\":\""
                + StoragePaths.presetUserIds[0] + "\",\"name\":\"Admin\",\"avatar\":\"a.jpg\",\"birthday\":\"631152000\"}",
                User.class));
        MainActivity main = launchApp();
        UserSetActivity settings = openSettings(main);
        assertTrue(visibleTexts(settings).contains("测试服务器"));
        Checkable testServer = (Checkable) settings.findViewById(R.id.admin_test_switch);
        assertFalse(testServer.isChecked());
        // Switching on moves ToolHelper's index URLs to the test server at once.
        settings.findViewById(R.id.admin_test_switch).performClick();
        assertTrue(ToolHelper.getIndexUrl("userinfo").startsWith("http://test-server.example/"));
        settings.onBackPressed();

        // A new settings screen shows the switch still on; switching it off brings the URLs back
        // to the normal server.
        settings = openSettings(main);
        assertTrue(((Checkable) settings.findViewById(R.id.admin_test_switch)).isChecked());
        settings.findViewById(R.id.admin_test_switch).performClick();
        assertTrue(ToolHelper.getIndexUrl("userinfo").startsWith("http://api-server.example/"));
    }

    @Test
    public void pushIsRegisteredOpensHomeAndIsDroppedOnLogout() {
        MainActivity main = startApp();
        // By the time the home screen is up, push is registered under the signed-in user's uid.
        assertEquals(me.getUid(), XGPushManager.getRegisteredAccount());

        // A tapped push notification starts the chat service with push=true; it opens the home screen.
        ServiceController<IMCoreService> service = Robolectric.buildService(IMCoreService.class,
                new Intent(RuntimeEnvironment.getApplication(), IMCoreService.class).putExtra("push", true));
        // Runs onCreate and then onStartCommand with flags 0 and start id 1. The push extra makes
        // the service start the home screen, which next then picks up.
        service.create().startCommand(0, 1);
        next(MainActivity.class);
        service.destroy();

        UserSetActivity settings = openSettings(main);
        settings.findViewById(R.id.btn_exit).performClick();
        // Confirming the exit dialog leads to the login screen and clears the push account.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        next(LoginActivity.class);
        assertNull(XGPushManager.getRegisteredAccount());
    }

    @Test
    public void eventOfAGroupIsFetchedShownLocatedAndPublishedFrom() throws Exception {
        // Another user's group about an event that is not in the app's event table; this user was let in.
        String ownerPhone = newPhone();
        // Before the app starts, the owner posts a group about source id 31010, the user asks to
        // join and the owner accepts, all through the server.
        User owner = setAvatar(registerUser(ownerPhone, PWD, "阿强"));
        String phone = newPhone();
        me = setAvatar(registerUser(phone, PWD, "Tester"));
        // The post answer is a forum list whose first entry carries the new group's id.
        String forumId = Utils.parse(post("postforum", "mid=" + owner.getUid() + "&title="
                + URLEncoder.encode("一起去听爵士", "UTF-8") + "&source=douban&sourceId=31010&pushTo=-1"),
                ForumList.class).first().getId();
        post("joinforum", "mid=" + me.getUid() + "&id=" + forumId);
        post("joinaccept", "mid=" + owner.getUid() + "&id=" + forumId + "&uid=" + me.getUid());
        loginApp(phone, PWD);
        MainActivity main = launchApp();
        startServices(IMCoreService.class);

        ListView forums = (ListView) main.findViewById(R.id.forum_list);
        // The list counts as filled only when it has more rows than its header and footer views,
        // that is at least one group.
        waitUntil("the group in the list", () -> forums.getAdapter().getCount()
                > forums.getHeaderViewsCount() + forums.getFooterViewsCount());
        // The first row after the headers is the group.
        shadowOf(forums).performItemClick(forums.getHeaderViewsCount());
        GroupChatActivity chat = next(GroupChatActivity.class);
        shadowOf(chat).clickMenuItem(R.id.item_badge_1);
        ForumInfoActivity info = next(ForumInfoActivity.class);
        // The event is missing from the local table before its screen opens, so what the screen
        // shows has to come from the server.
        assertNull(DoubanEventDBOperator.getInstance().getEventById("31010"));
        info.findViewById(R.id.textEventView).performClick();
        DoubanEventInfoActivity event = next(DoubanEventInfoActivity.class);
        waitUntil("the event fetched", () -> visibleTexts(event).contains("周五爵士之夜"));
        // Opening the event both fetched it and stored it in the local table.
        assertEquals("周五爵士之夜", DoubanEventDBOperator.getInstance().getEventById("31010").getTitle());
        assertTrue(visibleTexts(event).contains("主办方：胡同爵士"));
        // The next process's event table finds it too.
        ReflectionHelpers.setStaticField(DoubanEventDBOperator.class, "mOperator", null);
        assertEquals("周五爵士之夜", DoubanEventDBOperator.getInstance().getEventById("31010").getTitle());

        event.findViewById(R.id.location).performClick();
        LocationDisplayActivity location = next(LocationDisplayActivity.class);
        // The first marker on the map is the event's place, and its info window is already open
        // with the address.
        Marker marker = ((MapView) location.findViewById(R.id.mapView)).getMap().getMapScreenMarkers().get(0);
        assertEquals(39.94, marker.getOptions().getPosition().latitude, 1e-6);
        assertEquals(116.397, marker.getOptions().getPosition().longitude, 1e-6);
        assertTrue(marker.isInfoWindowShown());
        assertEquals("北京 东城区 鼓楼东大街", ((TextView) location.getInfoWindow(marker)).getText().toString());
        location.onBackPressed();

        // Opens the text editor, which is prefilled with a mention of the event.
        event.findViewById(R.id.publish_textditor_ib_keyboard).performClick();
        event.findViewById(R.id.publish_content_edit).performClick();
        ForumTextInputActivity text = next(ForumTextInputActivity.class);
        assertTrue(visibleTexts(text).contains("@周五爵士之夜"));
        ((EditText) text.findViewById(R.id.forum_content_text)).setText("有谁陪我去听爵士?");
        // Menu item 1 is the action-bar done button, the same one pressDone clicks.
        shadowOf(text).clickMenuItem(1);
        PublishActivity publish = next(PublishActivity.class);
        // Publishing to everyone starts the response screen, which gets the new group's id in its
        // forumId extra.
        publish.findViewById(R.id.all).performClick();
        waitForNextScreen("the published activity");
        ForumResponseActivity response = next(ForumResponseActivity.class);
        // Reads the published group back from the server: the typed text became its title, and the
        // event's source and id carried over.
        Forum published = Utils.parse(post("foruminfo", "mid=" + me.getUid() + "&id="
                + response.getIntent().getStringExtra("forumId")), ForumList.class).first();
        assertEquals("有谁陪我去听爵士?", published.getTitle());
        assertEquals("douban", published.getSource());
        assertEquals("31010", published.getSourceId());
    }

    @Test
    public void anEventWithoutAPlaceIsLocatedAtMyPosition() {
        // The position is stored as longitude,latitude, so the marker's latitude must be the
        // second number, 30.59.
        AppCache.instance().setGps("114.30,30.59");
        // An event with an empty geo has no place, so the map falls back to the stored position
        // and says so in a toast.
        LocationDisplayActivity location = launch(LocationDisplayActivity.class,
                new Intent().putExtra("event", "{\"id\":\"31011\",\"title\":\"线上读书会\",\"geo\":\"\"}"));
        Marker marker = ((MapView) location.findViewById(R.id.mapView)).getMap().getMapScreenMarkers().get(0);
        assertEquals(30.59, marker.getOptions().getPosition().latitude, 1e-6);
        assertEquals("没有获取到活动的位置。当前显示的是您所在的位置。", latestToast());
    }

    // ---- fixtures ----

    private static Intent launcher() {
        // The launcher intent of the app's own package, the same one a home-screen tap sends.
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The app started from its launcher by a user with a finished profile, on its home screen. */
    private MainActivity startApp() {
        String phone = newPhone();
        // The avatar is set so the profile counts as finished; otherwise the launch might not
        // reach the home screen.
        me = setAvatar(registerUser(phone, PWD, "Tester"));
        loginApp(phone, PWD);
        return launchApp();
    }

    /** The app started from its launcher by the user signed in on it, on its home screen. */
    private static MainActivity launchApp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        launch(LoadingScreenActivity.class, launcher());
        // The loading screen starts the home screen by itself; the test waits for that start
        // before next takes it.
        waitForNextScreen("the home screen");
        return next(MainActivity.class);
    }

    /** Runs the app until it asks for its next screen. */
    private static void waitForNextScreen(String what) {
        // Peeks rather than takes, so the started intent is still there for next to consume.
        waitUntil(what, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    /** The settings screen, opened from the home screen's action bar. */
    private UserSetActivity openSettings() {
        // Each call registers a new user, so tests that use it never share one.
        return openSettings(startApp());
    }

    private static UserSetActivity openSettings(MainActivity main) {
        // The action bar's right button starts settings.
        main.findViewById(R.id.actionbar_right).performClick();
        return next(UserSetActivity.class);
    }

    /** The user as the server has it now. */
    private User serverMe() {
        // Asks the server about me as me; the answer is a list whose first entry is that user.
        return Utils.parse(post("userinfo", "mid=" + me.getUid() + "&uid=" + me.getUid()), UserList.class).first();
    }

    /** Hands the finished screen's result back to the screen that asked for it, as Android does. */
    private static void returnResult(Activity caller, Activity finished) {
        // The finished screen must have called finish, so its result code and data are final.
        assertTrue(finished.isFinishing());
        // The caller gets the result keyed by the intent that started the finished screen.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    private static void chooseItem(int position) {
        // Clicks an entry in the list of the latest dialog; positions count from zero.
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_list);
        shadowOf(items).performItemClick(position);
    }

    /** The "完成" (done) button in the action bar. */
    private static void pressDone(Activity screen) {
        shadowOf(screen).clickMenuItem(1);
    }

    private static void pickBirthday(UserSetActivity settings, int year, int month, int day) {
        settings.findViewById(R.id.rLay_age).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(year, month, day);
        picker.findViewById(R.id.alert_positive).performClick();
    }

    private static void clickGroup(ExpandableListView list, int group) {
        // Converts the group index to its flat position, which counts header views and the rows of
        // expanded groups, so the click lands on group g whatever is open.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        shadowOf(list).performItemClick(position);
        // Idles briefly so the expand or collapse has settled before the visible texts are read.
        idleFor(10);
    }

    private static void writePicture(File file, int color) throws Exception {
        // A solid colour at JPEG quality 90 stays well inside the margins that blue accepts.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** The colour at the middle of the drawable as drawn, or 0 when nothing is drawn. */
    private static int centre(Drawable drawable) {
        if (drawable == null) {
            return 0;
        }
        // Draws into a 40x40 bitmap and reads pixel (20, 20), so the colour tested is the
        // drawable's middle at that size.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 40, 40);
        drawable.draw(new Canvas(b));
        return b.getPixel(20, 20);
    }

    private static boolean blue(int color) {
        // Leaves room for JPEG and scaling drift: blue above 200 and red and green under 60.
        // Opaque pure blue passes, while white or black fails.
        return Color.blue(color) > 200 && Color.red(color) < 60 && Color.green(color) < 60;
    }

    /** A file in the cache folder, as the app's downloads leave them. */
    private static File cached(String dir) throws Exception {
        // The name is always cached.bin, and an existing file is truncated to empty.
        File f = new File(dir, "cached.bin");
        f.getParentFile().mkdirs();
        new FileOutputStream(f).close();
        return f;
    }
}
