/*
 * Drives the app's publishing and sign-up screens end to end under Robolectric, each test starting
 * from the launcher with a freshly registered user and a simulated location fix. Other users are
 * registered on the server and act only through HTTP posts, so each test checks both what the
 * device shows and what the server then reports. Shared helpers dispatch touch events, collect
 * visible texts in layout order, find the top card of the card popup, and cut web requests off
 * through a proxy selector to make a request fail. The only per-test state is the chat service
 * started by startApp, which endRun destroys.
 */
package com.dalvinix.groupchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.dalvinix.core.model.common.Forum;
import com.dalvinix.core.model.common.ForumList;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.AppTestSupport;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.audio.AudioPlayer;
import com.dalvinix.groupchat.audio.SoundEffectPlayer;
import com.dalvinix.groupchat.audio.VoiceRecorder;
import com.dalvinix.groupchat.db.MessageDBOperator;
import com.dalvinix.groupchat.im.manager.MessageManager;
import com.dalvinix.groupchat.im.service.IMCoreService;
import com.dalvinix.groupchat.manager.EarpieceController;
import com.dalvinix.groupchat.manager.LocationTracker;
import com.dalvinix.groupchat.util.StoragePaths;
import com.dalvinix.groupchat.view.soundview.RoundProgressLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Issue 12: publishing and sign-ups, each from the app's start against stubs/server. Where a job
 * crosses to another user, that user is a fixture user on the server acting through HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishJobsTest extends AppTestSupport {
    /**
     * One password for every account: user registers with it and startApp logs in with it, so the
     * two must stay the same.
     */
    private static final String PWD = "secret1";

    /**
     * Null until startApp runs; set there so endRun can stop the service the test started.
     */
    private IMCoreService service;

    /**
     * The device has a location fix in Wuhan.
     */
    @Before
    public void fixInWuhan() {
        // Every test starts with this fix at zero elapsed time; a test that moves the device must
        // pass a later elapsed time for the app to take it.
        fix(114.30, 30.59, 0);
    }

    /** A fix in Wuhan, taken this long after the phone started (the device asks at most every 5 minutes). */
    private static void fix(double lng, double lat, long elapsedMillis) {
        // A network-provider fix is built by hand and pushed through the shadow location manager,
        // so the app receives it as if from the platform.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(lng);
        fix.setLatitude(lat);
        fix.setTime(System.currentTimeMillis());
        // Converts milliseconds to nanoseconds; for example 301000 ms becomes 301000000000 ns.
        fix.setElapsedRealtimeNanos(elapsedMillis * 1000000);
        Bundle extras = new Bundle();
        // The city code in the extras matches the cityCode the friend helper reports to the
        // server, which keeps the device and its friends in the same city.
        extras.putString("city", "武汉");
        extras.putString("cityCode", "027");
        fix.setExtras(extras);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
    }

    @Test
    public void publishByVoice() throws Exception {
        // Each test takes a fresh phone number, so accounts and the server's once-a-day record
        // never carry over between tests.
        String phone = newPhone();
        user(phone, "阿强");
        User bob = friend(phone, "小明");
        MainActivity main = startApp(phone);

        View button = main.findViewById(R.id.record_button);
        // The press starts the recorder, and only then does recorded find an output path to fill
        // with 4096 zero bytes.
        touch(main, button, MotionEvent.ACTION_DOWN, 10);
        recorded(main, 4096);
        // A 3100 ms hold is accepted, while the 1000 ms hold in the next test is refused as too
        // short.
        hold(3100);
        touch(main, button, MotionEvent.ACTION_UP, 10);
        PublishActivity publish = next(PublishActivity.class);
        // The publish screen's visible texts in layout order: the audience heading, a number, then
        // the three audience buttons.
        assertEquals(Arrays.asList("发送给", "10", "全部", "男生", "女生"), visibleTexts(publish));

        // The male button publishes with pushTo 1; the all button gives -1 and the female button
        // gives 0, as the tests assert.
        publish.findViewById(R.id.male).performClick();
        ForumResponseActivity waiting = nextStarted(ForumResponseActivity.class);
        Forum forum = forumAs(bob, waiting.getIntent().getStringExtra("forumId"));
        assertEquals("", forum.getTitle());
        assertEquals(1, forum.getPushTo());
        // The downloaded file must have the 4096 bytes written by recorded, which shows the upload
        // arrived whole under a path built from the forum id and the speech name.
        assertEquals(4096, download("http://static.example/chatfiles/forums/" + (Long.parseLong(forum.getId()) % 30000)
                + "/" + forum.getId() + "/" + forum.getSpeech()).length);

        // Once a day: back home, a second hold records nothing and says why.
        touch(main, button, MotionEvent.ACTION_DOWN, 10);
        // The home screen already shows the refusal while the finger is still down, before
        // anything is recorded.
        assertTrue(visibleTexts(main).contains("今天已经发布过活动了"));
        touch(main, button, MotionEvent.ACTION_UP, 10);
        assertTrue(dialogTexts().contains("每天只能发布一个活动，解散今日已有活动便可以再次发布。"));
        // Nothing may be started after the refusal; a started publish screen would leave an intent
        // queued here.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aTooShortOrSlidUpRecordingIsNotPublished() throws Exception {
        String phone = newPhone();
        user(phone, "阿强");
        MainActivity main = startApp(phone);
        View button = main.findViewById(R.id.record_button);

        touch(main, button, MotionEvent.ACTION_DOWN, 10);
        recorded(main, 4096);
        hold(1000);
        touch(main, button, MotionEvent.ACTION_UP, 10);
        // The 1000 ms hold is below the minimum, so the toast shows and no publish screen opens.
        assertEquals("录音时间太短", latestToast());
        // Lets the short-recording state settle before the second press; without the wait the next
        // press could land while the recorder is still resetting.
        idleFor(1100);

        touch(main, button, MotionEvent.ACTION_DOWN, 10);
        File file = recorded(main, 4096);
        hold(3100);
        // Slid up, the recording layer says a release cancels.
        touch(main, button, MotionEvent.ACTION_MOVE, -100);
        assertTrue(main.findViewById(R.id.recorder_finish_layout).findViewById(R.id.recorder_del_hint_text).isShown());
        touch(main, button, MotionEvent.ACTION_UP, -100);
        // A release in the cancel zone deletes the recorded file, so the file returned by recorded
        // is gone.
        assertFalse(file.exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void publishByText() throws Exception {
        String phone = newPhone();
        user(phone, "阿强");
        User bob = friend(phone, "小明");
        MainActivity main = startApp(phone);

        ForumTextInputActivity input = openTextInput(main);
        EditText text = (EditText) input.findViewById(R.id.forum_content_text);
        // Fifty characters are typed; the field keeps 48, which is why the length check expects 48
        // and the counter reads zero left.
        text.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
        assertEquals(48, text.length());
        assertTrue(visibleTexts(input).contains("还可以输入 0 个字"));
        text.setText("");
        ViewGroup dates = (ViewGroup) input.findViewById(R.id.label_date);
        ViewGroup wishes = (ViewGroup) input.findViewById(R.id.label_wish);
        // The second date label and the second wish label each add a phrase; together they make
        // the sentence checked below, the date button's own text followed by the wish.
        dates.getChildAt(1).performClick();
        wishes.getChildAt(1).performClick();
        String sentence = ((Button) dates.getChildAt(1)).getText() + "有谁陪我看电影?";
        assertEquals(sentence, text.getText().toString());

        // Menu item 1 sends the text on to the publish screen.
        shadowOf(input).clickMenuItem(1);
        // Shown through onScreen so its window counts as visible and its timer runs.
        PublishActivity publish = onScreen(PublishActivity.class);
        // No audience is chosen; after 11 s the test expects the screen to have published on its
        // own to everyone (pushTo -1) and to have finished.
        idleFor(11000);
        ForumResponseActivity waiting = nextStarted(ForumResponseActivity.class);
        Forum forum = forumAs(bob, waiting.getIntent().getStringExtra("forumId"));
        assertEquals(sentence, forum.getTitle());
        assertEquals(-1, forum.getPushTo());
        assertTrue(publish.isFinishing());
    }

    @Test
    public void publishingByTextFromAnEventNamesTheEvent() throws Exception {
        String phone = newPhone();
        User me = user(phone, "阿强");
        startApp(phone);
        // The event screen is started straight from an intent that carries the event id the
        // published forum must name.
        DoubanEventInfoActivity event = launch(DoubanEventInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DoubanEventInfoActivity.class)
                        .putExtra("douban_event_id", "31001"));
        // The event page loads from the server, so the test waits for its title instead of
        // checking at once.
        waitUntil("the event", () -> visibleTexts(event).contains("江滩夏夜民谣音乐会"));

        event.findViewById(R.id.publish_textditor_ib_keyboard).performClick();
        idleFor(300);
        event.findViewById(R.id.publish_content_edit).performClick();
        ForumTextInputActivity input = next(ForumTextInputActivity.class);
        // The text input shows the event as an at-mention, and the label row used for free text is
        // hidden.
        assertTrue(visibleTexts(input).contains("@江滩夏夜民谣音乐会"));
        assertFalse(input.findViewById(R.id.label_layout).isShown());
        ((EditText) input.findViewById(R.id.forum_content_text)).setText("有人一起去听吗");
        shadowOf(input).clickMenuItem(1);
        next(PublishActivity.class).findViewById(R.id.female).performClick();
        ForumResponseActivity waiting = nextStarted(ForumResponseActivity.class);
        Forum forum = forumAs(me, waiting.getIntent().getStringExtra("forumId"));
        assertEquals("有人一起去听吗", forum.getTitle());
        // The forum carries the event's source and id, taken from the screen it was published
        // from.
        assertEquals("douban", forum.getSource());
        assertEquals("31001", forum.getSourceId());
        assertEquals(0, forum.getPushTo());
    }

    @Test
    public void aSecondPublishTheSameDayIsRefusedByTheServer() throws Exception {
        String phone = newPhone();
        User me = user(phone, "阿强");
        // Published from another phone this morning; this one has no record of it.
        post("postforum", "mid=" + me.getUid() + "&title=早上好&pushTo=-1");
        MainActivity main = startApp(phone);

        ForumTextInputActivity input = openTextInput(main);
        ((EditText) input.findViewById(R.id.forum_content_text)).setText("下午打球");
        shadowOf(input).clickMenuItem(1);
        PublishActivity publish = next(PublishActivity.class);
        publish.findViewById(R.id.all).performClick();
        // The server's refusal closes the publish screen with a toast, and no waiting screen is
        // opened.
        waitUntil("the refusal", publish::isFinishing);
        assertEquals("每人每天只能发布一个活动", latestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aRefreshOrAPublishWithoutTheNetworkCanBeTriedAgain() throws Exception {
        String phone = newPhone();
        user(phone, "阿强");
        MainActivity main = startApp(phone);
        ForumResponseActivity waiting = publishText(main, "晚上吃火锅");
        // The network goes: no request reaches the server.
        withoutServer(() -> shadowOf(waiting).clickMenuItem(R.id.item_badge_1), () -> waiting.mRefreshMenu.isVisible());
        assertFalse(waiting.mProgressMenu.isVisible());
        // This phone has no record of today's publish: it tries again, and the loading dialog goes.
        AppCache.instance().putPulbishForumTime("0");
        ForumTextInputActivity input = openTextInput(main);
        ((EditText) input.findViewById(R.id.forum_content_text)).setText("下午打球");
        shadowOf(input).clickMenuItem(1);
        PublishActivity publish = next(PublishActivity.class);
        // This publish also fails to connect; the loading dialog must be dismissed and not left
        // showing over the finished screen.
        withoutServer(() -> publish.findViewById(R.id.all).performClick(), publish::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPublishOnThisDayOfAnEarlierMonthLeavesTodayFree() {
        String phone = newPhone();
        user(phone, "阿强");
        MainActivity main = startApp(phone);
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        // A timestamp one month back has the same day of month but must not count as today.
        AppCache.instance().putPulbishForumTime(String.valueOf(monthAgo.getTimeInMillis()));
        // The test makes no assertion of its own; it passes only if opening the text input reaches
        // the input screen.
        openTextInput(main);
    }

    @Test
    public void waitingForSignUps() throws Exception {
        String phone = newPhone();
        User me = user(phone, "阿强");
        // Coordinates are sent to the server as longitude,latitude, so this friend shows up on the
        // map as LatLng(30.60, 114.31).
        User bob = friend(phone, "小明", "114.31,30.60");
        friend(phone, "小红", "114.33,30.58");
        MainActivity main = startApp(phone);
        ForumResponseActivity waiting = publishText(main, "晚上吃火锅");
        String id = waiting.getIntent().getStringExtra("forumId");
        // The push reached both nearby friends, so the counter reads 2.
        waitUntil("the push counter", () -> visibleTexts(waiting).contains("已推送给 2人"));
        waitUntil("the push done", () -> "同城朋友圈推送完毕".equals(latestToast()));
        // The map: me in the middle and the two friends it was pushed to.
        List<LatLng> onMap = new ArrayList<LatLng>();
        // The map markers are read through the AMap view; their positions must include the
        // device's own fix and both friends.
        for (Marker m : ((MapView) waiting.findViewById(R.id.mapView)).getMap().getMapScreenMarkers()) {
            onMap.add(m.getOptions().getPosition());
        }
        assertTrue(onMap.containsAll(Arrays.asList(new LatLng(30.59, 114.30), new LatLng(30.60, 114.31),
                new LatLng(30.58, 114.33))));
        // I move: the middle marker follows.
        fix(114.28, 30.61, SystemClock.elapsedRealtime() + 301000);
        waitUntil("me in the new middle", () -> {
            for (Marker m : ((MapView) waiting.findViewById(R.id.mapView)).getMap().getMapScreenMarkers()) {
                if ("Center".equals(m.getOptions().getTitle())) {
                    return new LatLng(30.61, 114.28).equals(m.getOptions().getPosition());
                }
            }
            return false;
        });

        // Bob signs up: a sound and, on the applicants grid, a count on its refresh button. The
        // push's looping sound gives back its player.
        MediaPlayer loading = ReflectionHelpers.getField(SoundEffectPlayer.instance, "mediaPlayer");
        // Switches the waiting screen from the map to the applicants grid.
        waiting.findViewById(R.id.layout_switch).performClick();
        post("joinforum", "mid=" + bob.getUid() + "&id=" + id);
        waitUntil("the apply sound", () -> R.raw.new_apply == soundPlayed());
        // The apply sound replaced the push sound, and the old player reached END, so it was
        // released and not left looping.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(loading).getState());
        // The refresh button's badge count shows one applicant before the grid is refreshed.
        assertTrue(visibleTexts(waiting).contains("1"));
        shadowOf(waiting).clickMenuItem(R.id.item_badge_1);
        GridView grid = (GridView) waiting.findViewById(R.id.grid);
        waitUntil("the applicant", () -> visibleTexts(waiting).contains("小明"));

        shadowOf(grid).performItemClick(0);
        PopupWindow cards = cardWindow();
        // The card's texts in layout order: name, age, relation, distance from the device, then
        // the action button.
        assertEquals(Arrays.asList("小明", "36", "(通讯录好友)", "  距离：1.5km", "加Ta进来"), texts(topCard(cards)));
        // First tap fails with no server and the button comes back; the second tap reaches the
        // server.
        tapWithoutServer(cards, R.id.button1);
        topCard(cards).findViewById(R.id.button1).performClick();
        waitUntil("the answer", () -> texts(topCard(cards)).contains("操作成功"));
        // Member list type 1 on the server must now include the friend who signed up.
        assertTrue(post("forummembers", "mid=" + me.getUid() + "&id=" + id + "&type=1").contains("\"uid\":\"" + bob.getUid() + "\""));
    }

    @Test
    public void lettingInSomeoneWhoWithdrewOrWasTakenSaysSo() throws Exception {
        String phone = newPhone();
        user(phone, "阿强");
        User carol = user(newPhone(), "小红");
        User dave = user(newPhone(), "大卫");
        User eve = user(newPhone(), "小E");
        MainActivity main = startApp(phone);
        ForumResponseActivity waiting = publishText(main, "晚上吃火锅");
        String id = waiting.getIntent().getStringExtra("forumId");
        post("joinforum", "mid=" + carol.getUid() + "&id=" + id);
        post("joinforum", "mid=" + dave.getUid() + "&id=" + id);
        // Both sign-ups must be in the grid before the server state changes under them, so the
        // cards open on stale entries.
        waitUntil("both applicants", () -> ((GridView) waiting.findViewById(R.id.grid)).getAdapter().getCount() == 2);
        // Before she is let in, Carol changes her mind and Eve takes Dave into her own activity.
        get("unApply/mid/" + carol.getUid() + "/id/" + id);
        String eves = Utils.parse(post("postforum", "mid=" + eve.getUid() + "&title=打球&pushTo=-1"), ForumList.class)
                .first().getId();
        post("joinforum", "mid=" + dave.getUid() + "&id=" + eves);
        post("joinaccept", "mid=" + eve.getUid() + "&id=" + eves + "&uid=" + dave.getUid());

        waiting.findViewById(R.id.layout_switch).performClick();
        // Opening the first grid item shows a card stack holding both applicants, the withdrawn
        // one on top.
        shadowOf((GridView) waiting.findViewById(R.id.grid)).performItemClick(0);
        PopupWindow cards = cardWindow();
        assertTrue(texts(topCard(cards)).contains("小红"));
        topCard(cards).findViewById(R.id.button1).performClick();
        // The server's refusal is shown on the card itself, with a line break between the two
        // parts.
        waitUntil("Carol's answer", () -> texts(topCard(cards)).contains("你来晚啦\nTa已经改变主意了"));
        // After the answer the refused card leaves, and the next applicant's card comes to the
        // top.
        idleFor(1500);
        assertTrue(texts(topCard(cards)).contains("大卫"));
        topCard(cards).findViewById(R.id.button1).performClick();
        waitUntil("Dave's answer", () -> texts(topCard(cards)).contains("你来晚啦\nTa已经被别人抢走了"));
    }

    @Test
    public void invitations() throws Exception {
        // On a phone without a proximity sensor.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // With no proximity sensor the earpiece switching has nothing to listen to; the speech
        // must still play.
        shadowOf(sensors).removeSensor(sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY));
        String phone = newPhone();
        user(phone, "阿强");
        User bob = friend(phone, "小明");
        MainActivity main = startApp(phone);
        String id = publishSpeech(bob, 3000);
        // The invitation comes with Bob's group of one; three join before the card is opened.
        waitUntil("the group stored", () -> AppCache.instance().getForumById(id) != null);
        for (String name : new String[] {"小张", "小李", "小王"}) {
            User m = user(newPhone(), name);
            post("joinforum", "mid=" + m.getUid() + "&id=" + id);
            post("joinaccept", "mid=" + bob.getUid() + "&id=" + id + "&uid=" + m.getUid());
        }
        PopupWindow cards = openInvitations(main);

        // Bob's card plays his speech and, once the group is fetched again, shows three of the four
        // in it, and "more".
        String speech = StoragePaths.voiceCacheDir + (Long.parseLong(id) % 30000) + "/" + id + "/"
                + forumAs(bob, id).getSpeech();
        waitUntil("the speech", () -> speech() != null && speech().isPlaying());
        // The static player of the progress layout must be playing this exact cached file.
        assertEquals(DataSource.toDataSource(speech), shadowOf(speech()).getDataSource());
        waitUntil("the fetched group", () -> topCard(cards).findViewById(R.id.more).isShown());
        // The three head views show while the fourth member sits behind "more".
        for (int head : new int[] {R.id.user1, R.id.user2, R.id.user3}) {
            assertTrue(topCard(cards).findViewById(head).isShown());
        }
        // "more" can't fetch the members: their frame leaves its loading bar; back to Bob's card.
        ViewGroup frames = (ViewGroup) topCard(cards).findViewById(R.id.frameLayout);
        // The members frame is the second child of the frame layout; its loading bar must clear
        // when the fetch fails, and its content view stays shown.
        withoutServer(() -> topCard(cards).findViewById(R.id.more).performClick(),
                () -> !frames.getChildAt(1).findViewById(R.id.loading).isShown());
        assertTrue(frames.getChildAt(1).findViewById(R.id.contentView).isShown());
        // The left icon flips back from the members frame to the invitation card with its buttons.
        topCard(cards).findViewById(R.id.leftIcon).performClick();
        waitUntil("Bob's card's buttons", () -> topCard(cards).findViewById(R.id.button2).isShown());
        // Accept is tried once with no server, then again for real below.
        tapWithoutServer(cards, R.id.button2);
        topCard(cards).findViewById(R.id.button2).performClick();
        waitUntil("the answer", () -> texts(topCard(cards)).contains("OK"));
        // Member list type 0 must now include the device's user.
        assertTrue(post("forummembers", "mid=" + bob.getUid() + "&id=" + id + "&type=0").contains("\"name\":\"阿强\""));
        idleFor(1500);
        // After the last invitation is answered, the home badge is hidden.
        assertFalse(main.findViewById(R.id.accept_tag).isShown());
    }

    @Test
    public void anInvitationNotGoingSwipedOrDissolvedGoes() throws Exception {
        String phone = newPhone();
        user(phone, "阿强");
        User carol = friend(phone, "小红");
        User dave = friend(phone, "大卫");
        User eve = friend(phone, "小E");
        // Both speeches are published before the app starts, so both invitations are waiting at
        // first launch.
        String carols = publishSpeech(carol, 3000);
        String daves = publishSpeech(dave, 3000);
        MainActivity main = startApp(phone);
        PopupWindow cards = openInvitations(main);

        // Newest first: Dave's is swiped away, then Carol's is not gone to.
        waitUntil("Dave's card", () -> texts(topCard(cards)).contains("想去"));
        // A 200 px drag of the top card dismisses it; the waiting invitation count drops from two
        // to one.
        swipe(cards, 200);
        idleFor(500);
        assertEquals(1, MessageDBOperator.getInstance().getBisEventCount());
        // Carol's card is jerked 20 dp aside (no move past 5 dp is reported) and springs back; a tap
        // on "不想去" then still reaches it.
        finger(cards, topCard(cards), 2, 20 * main.getResources().getDisplayMetrics().density);
        assertEquals(1, MessageDBOperator.getInstance().getBisEventCount());
        // A single zero offset gives only a down and an up at the same point, which is a tap on
        // the decline button.
        finger(cards, topCard(cards).findViewById(R.id.button1), 0);
        waitUntil("both gone", () -> MessageDBOperator.getInstance().getBisEventCount() == 0);
        // Neither group may list the device's user, whether its invitation was swiped away or
        // declined.
        for (String[] f : new String[][] {{carol.getUid(), carols}, {dave.getUid(), daves}}) {
            assertFalse(post("forummembers", "mid=" + f[0] + "&id=" + f[1] + "&type=0").contains("阿强"));
        }

        // Eve's arrives, and Eve dissolves her group before it is opened.
        String eves = publishSpeech(eve, 3000);
        waitUntil("Eve's invitation", () -> MessageDBOperator.getInstance().getBisEventCount() == 1);
        // The group is dissolved on the server while its invitation still waits on the device.
        post("deleteforum", "mid=" + eve.getUid() + "&id=" + eves);
        main.findViewById(R.id.forum_accept_layout).performClick();
        PopupWindow again = cardWindow();
        // Opening the invitation shows the dissolved state, after which the invitation is dropped.
        waitUntil("dissolved", () -> texts(topCard(again)).contains("活动已解散"));
        waitUntil("Eve's gone", () -> MessageDBOperator.getInstance().getBisEventCount() == 0);
    }

    @Test
    public void unApplyFromAnAppliedGroupsCard() throws Exception {
        String phone = newPhone();
        user(phone, "阿强");
        User bob = friend(phone, "小明");
        String id = publishSpeech(bob, 3000);
        MainActivity main = startApp(phone);
        PopupWindow invitations = openInvitations(main);
        waitUntil("Bob's card", () -> texts(topCard(invitations)).contains("想去"));
        // The second button applies; the card answers OK.
        topCard(invitations).findViewById(R.id.button2).performClick();
        waitUntil("applied", () -> texts(topCard(invitations)).contains("OK"));

        // Home's list has the group, waiting; its card takes the application back.
        ListView forums = (ListView) main.findViewById(R.id.forum_list);
        // The list holds its headers plus exactly one row, the group applied to.
        waitUntil("the waiting group", () -> forums.getAdapter().getCount() == forums.getHeaderViewsCount() + 1);
        int row = forums.getHeaderViewsCount();
        // The row view is built from the adapter to read its status text.
        assertTrue(texts(forums.getAdapter().getView(row, null, forums)).contains("等待中..."));
        shadowOf(forums).performItemClick(row);
        PopupWindow card = cardWindow();
        idleFor(100);
        assertTrue(texts(topCard(card)).contains("不想去了"));
        // The withdrawal is tried once with no server, then again for real.
        tapWithoutServer(card, R.id.button2);
        topCard(card).findViewById(R.id.button2).performClick();
        waitUntil("the answer", () -> texts(topCard(card)).contains("取消成功"));
        assertFalse(post("forummembers", "mid=" + bob.getUid() + "&id=" + id + "&type=0").contains("阿强"));
        idleFor(1500);
        // After the withdrawal the group's row is removed and only the headers remain.
        assertEquals(forums.getHeaderViewsCount(), forums.getAdapter().getCount());
    }

    /** The run ends: Android stops the chat service. */
    @After
    public void endRun() {
        // Only tests that reached startApp have a service to destroy.
        if (service != null) {
            service.onDestroy();
        }
    }

    // ---- the device and the person ----

    /** Home's invitation button; the first time, the "start receiving" card. Returns the card window. */
    private static PopupWindow openInvitations(MainActivity main) {
        // The badge shows once invitations are waiting; clicking earlier would open nothing to
        // answer.
        waitUntil("the invitation badge", () -> main.findViewById(R.id.accept_tag).isShown());
        main.findViewById(R.id.forum_accept_layout).performClick();
        PopupWindow cards = cardWindow();
        idleFor(100);
        // The first card is the intro card; its first button dismisses it and uncovers the real
        // invitations.
        assertTrue(texts(topCard(cards)).contains("准备接收召集令！"));
        topCard(cards).findViewById(R.id.button1).performClick();
        // Gives the intro card time to leave before the caller reads the top card.
        idleFor(500);
        return cards;
    }

    /** A finger drags the top card dx pixels sideways and lets go. */
    private static void swipe(PopupWindow window, int dx) {
        // Events go to the card container, not to the card, because the container handles the
        // drag.
        View content = window.getContentView().findViewById(R.id.content);
        View card = topCard(window);
        // Coordinates are taken from the card's bounds inside the container, at its middle.
        float x = card.getLeft() + card.getWidth() / 2f, y = card.getTop() + card.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down, two moves, then up, 50 ms apart; a dx of 200 gives moves to +100 and +200.
        for (MotionEvent e : new MotionEvent[] {MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0),
                MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0),
                MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x + dx, y, 0),
                MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x + dx, y, 0)}) {
            content.dispatchTouchEvent(e);
        }
    }

    /**
     * A tap on the top card's button while the phone's web requests go nowhere: once the request
     * has failed, the spinner is gone and the button is there to try again.
     */
    private static void tapWithoutServer(PopupWindow cards, int button) {
        // The spinner going away marks the request's failure, and only then is the button checked.
        withoutServer(() -> topCard(cards).findViewById(button).performClick(),
                () -> !topCard(cards).findViewById(R.id.progressLayout).isShown());
        assertTrue(topCard(cards).findViewById(button).isShown());
    }

    /** The action while the phone's web requests go nowhere (a closed port), until the app shows the failure. */
    private static void withoutServer(Runnable action, Callable<Boolean> failureShown) {
        // The current selector is kept so it can be put back after the failing action.
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Any scheme starting with http, including https, goes through a proxy on the
                // loopback address that refuses connections; other schemes connect directly.
                return Arrays.asList(uri.getScheme().startsWith("http")
                        ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), 9)) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            action.run();
            waitUntil("the failure shown", failureShown);
        } finally {
            ProxySelector.setDefault(direct);
        }
    }

    /** A finger down on the middle of the view in the card window, moved sideways by each dx, lifted at the last. */
    private static void finger(PopupWindow window, View view, float... dxs) {
        View content = window.getContentView().findViewById(R.id.content);
        // Both locations are window coordinates; their difference places the view inside the
        // container.
        int[] c = new int[2], v = new int[2];
        content.getLocationInWindow(c);
        view.getLocationInWindow(v);
        float x = v[0] - c[0] + view.getWidth() / 2f, y = v[1] - c[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Index -1 is the down at no offset; each dx after it is a move and the last is the up.
        // For dxs {2, 40} this gives down at x, move to x+2, up at x+40.
        for (int i = -1; i < dxs.length; i++) {
            int action = i < 0 ? MotionEvent.ACTION_DOWN : i < dxs.length - 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            MotionEvent e = MotionEvent.obtain(now, now + 50 * (i + 1), action, x + (i < 0 ? 0 : dxs[i]), y, 0);
            content.dispatchTouchEvent(e);
            // Each event is recycled once dispatched, since the container has had it.
            e.recycle();
        }
    }

    /** The card window the app showed last. */
    private static PopupWindow cardWindow() {
        // The popup window shown last; the card stack is taken to be the latest popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The top card of the card window. */
    private static View topCard(PopupWindow window) {
        ViewGroup cards = (ViewGroup) window.getContentView().findViewById(R.id.content);
        // Scans from the last child down, since later children are drawn on top; hidden children
        // are skipped, and it returns null when none are visible.
        for (int i = cards.getChildCount() - 1; i >= 0; i--) {
            if (cards.getChildAt(i).getVisibility() == View.VISIBLE) {
                return cards.getChildAt(i);
            }
        }
        return null;
    }

    /** Publishes a text activity from home to all friends; returns the waiting screen it opens. */
    private static ForumResponseActivity publishText(MainActivity main, String text) {
        // Opens the input, fills in the text, sends it, and picks "all", so the forum is pushed
        // with pushTo -1.
        ForumTextInputActivity input = openTextInput(main);
        ((EditText) input.findViewById(R.id.forum_content_text)).setText(text);
        shadowOf(input).clickMenuItem(1);
        next(PublishActivity.class).findViewById(R.id.all).performClick();
        // Waits for the app to ask for the waiting screen, since the publish request runs in the
        // background.
        return nextStarted(ForumResponseActivity.class);
    }

    /** The player of an invitation's speech. */
    private static MediaPlayer speech() {
        // Read by reflection from a static field of the progress layout, so the value is null
        // until a speech has been played.
        return ReflectionHelpers.getStaticField(RoundProgressLayout.class, "mediaPlayer");
    }

    /** The resource of the last sound effect the app started. */
    private static int soundPlayed() {
        // Returns 0 when no sound effect player exists yet, and 0 never matches a real resource
        // id.
        MediaPlayer player = SoundEffectPlayer.instance == null ? null
                : (MediaPlayer) ReflectionHelpers.getField(SoundEffectPlayer.instance, "mediaPlayer");
        return player == null ? 0 : shadowOf(player).getSourceResId();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // Texts come in depth-first child order, which lets tests compare whole lists with
        // assertEquals.
        collectTexts(view, texts);
        return texts;
    }

    /** Home's keyboard icon, then its edit button. */
    private static ForumTextInputActivity openTextInput(MainActivity main) {
        // The keyboard icon shows the edit control, which needs 300 ms to appear before it takes
        // the click.
        main.findViewById(R.id.publish_textditor_ib_keyboard).performClick();
        idleFor(300);
        main.findViewById(R.id.publish_content_edit).performClick();
        return next(ForumTextInputActivity.class);
    }

    /** What the device's recorder writes to the file the app records into. */
    private static File recorded(MainActivity main, int bytes) throws Exception {
        // The recorder is read by reflection from the finish layout; its shadow gives the path the
        // app chose, so the test writes exactly the file the app uploads.
        VoiceRecorder recorder = ReflectionHelpers.getField(main.findViewById(R.id.recorder_finish_layout), "recorder");
        File file = new File(shadowOf(recorder.getRecorder()).getOutputPath());
        // Zero-filled bytes stand for the recording, and only their count is checked later.
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    /** Time passes while the finger stays down, on the wall clock and the device's. */
    private static void hold(long millis) throws InterruptedException {
        // The real sleep moves the wall clock, and idleFor moves the looper's clock by the same
        // amount, so both stay in step.
        Thread.sleep(millis);
        idleFor(millis);
    }

    /**
     * Starts the activity the app asked for, with its window shown as the device shows the one on
     * top (Robolectric leaves windows unmarked, so a Chronometer there would not run).
     */
    private static <T extends Activity> T onScreen(Class<T> type) {
        // The property is set only while this one activity starts, and it is cleared in finally so
        // later activities get Robolectric's default.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        try {
            return next(type);
        } finally {
            System.clearProperty("robolectric.areWindowsMarkedVisible");
        }
    }

    /** Starts the activity the app asks for next, once it asks. */
    private static <T extends Activity> T nextStarted(Class<T> type) {
        // Peeks without taking the intent, then next takes it and starts the activity.
        waitUntil(type.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(type);
    }

    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<String>();
        // Gives an empty list when no dialog has been shown or the latest one is closed.
        if (dialog != null && dialog.isShowing()) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree, so none of its texts are collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are dropped, so blank labels do not shift the order in the lists.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    // ---- fixtures ----

    /** The app started from its launcher, logged in as this user, on its home screen. */
    private MainActivity startApp(String phone) {
        // Logs in first, so the loading screen goes straight on to home.
        loginApp(phone, PWD);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Started from the package's launcher intent, as a tap on the icon would, through the
        // loading screen.
        launch(LoadingScreenActivity.class, launcher);
        MainActivity main = nextStarted(MainActivity.class);
        // The chat service is started after home is up, and the test keeps a reference to it for
        // endRun.
        service = startServices(IMCoreService.class);
        return main;
    }

    /** A friend of the phone's owner (has the number in the phone book), nearby. */
    private static User friend(String ofPhone, String name) {
        return friend(ofPhone, name, "114.31,30.60");
    }

    private static User friend(String ofPhone, String name, String gps) {
        User u = user(newPhone(), name);
        // The friend's phone book lists the device's number (with a trailing comma), which makes
        // the friend a contact on the server.
        post("phonebook", "mid=" + u.getUid() + "&numbers=" + ofPhone + ",");
        get("gpsusers/mid/" + u.getUid() + "/updateGps/1/cityCode/027/gps/" + gps);
        return u;
    }

    /** The user publishes a voice activity to all friends (as the app's upload does); returns its id. */
    private static String publishSpeech(User u, int bytes) throws Exception {
        // Sends a multipart publish with a 4 second duration, pushTo -1, and a zero-filled .amr
        // file of the given size, then takes the first forum id from the reply.
        return Utils.parse(multipart("postforum", u, new String[][] {{"speechDuration", "4"}, {"pushTo", "-1"}},
                "s.amr", new byte[bytes]), ForumList.class).first().getId();
    }

    /** The forum as another user sees it on the server. */
    private static Forum forumAs(User viewer, String id) {
        // The mtime of 0 asks for the forum as of any time, so the full record comes back.
        return Utils.parse(post("foruminfo", "mid=" + viewer.getUid() + "&id=" + id + "&mtime=0"), ForumList.class).first();
    }

    /** A registered user with a name and an avatar, as a finished profile has. */
    private static User user(String phone, String name) {
        // The avatar is set after registration; the profile is finished only once it has one.
        return setAvatar(registerUser(phone, PWD, name));
    }
}
