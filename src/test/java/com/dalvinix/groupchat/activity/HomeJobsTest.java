/*
 * Drives the home screen end to end under Robolectric, from the launcher intent onward, with a
 * logged-in user. Each test first builds server state (users, phone books, positions and groups)
 * through the inherited post and get helpers. It then feeds the app device input: location fixes
 * pushed into the shadow LocationManager, rows served by the PhoneBook contacts provider, touches,
 * clicks and back keys. Finally it checks the screen, AppCache, the events cache and the server's
 * own records, which the fixture helpers at the bottom read back with Utils.parse. PhoneBook.rows
 * and fixTime are static and outlive a single test. The @Before method clears the rows and
 * registers the provider again, while fixTime only ever grows, so each fix is newer than every
 * earlier one.
 */
package com.dalvinix.groupchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dalvinix.core.model.common.ForumList;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.AppTestSupport;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.db.DoubanEventDBOperator;
import com.dalvinix.groupchat.im.service.IMCoreService;
import com.dalvinix.groupchat.model.douban.DoubanEvent;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.view.PullListView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Issue 11: the home screen's jobs, each from the app's start against stubs/server, the AMap
 * stand-in (a fix set on the device's LocationManager) and a phone book on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppTestSupport {
    /**
     * Every user in these tests is registered with this password. startApp logs in with it, and
     * the second XMPP login sends its ToolHelper.md5 hash.
     */
    private static final String PWD = "secret1";
    /** The chat service a test started. */
    private IMCoreService chat;

    /** The device's phone book. */
    @Before
    public void phoneBook() {
        // The rows are static, so they are emptied before each test. Creating the provider under
        // ContactsContract.AUTHORITY routes the app's contact queries to PhoneBook.query.
        PhoneBook.rows.clear();
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
    }

    /** The app's process ends: its chat service goes. */
    @After
    public void stopChat() {
        // JUnit makes a new instance for each test, so chat is null unless this test started the
        // service. It is ended by calling onDestroy directly, because no process teardown happens
        // between tests.
        if (chat != null) {
            chat.onDestroy();
        }
    }

    /**
     * Checks the first fix end to end: the bar title, the toast, the cached position, and the
     * position a friend's server query returns. Positions are "longitude,latitude" built from
     * double values, so 114.30 is written as 114.3.
     */
    @Test
    public void aFixIsStoredUploadedAtMostEveryTwoMinutesAndNamesTheCity() {
        String phone = newPhone();
        person(phone, "阿明");
        User friend = person(newPhone(), "小红");
        knows(friend, phone);
        MainActivity main = startApp(phone);

        fix(114.30, 30.59, "武汉市", "027");
        waitUntil("the city", () -> "武汉市".equals(title(main)));
        assertEquals("城市定位成功", latestToast());
        assertEquals("114.3,30.59", AppCache.instance().getGps());
        // The friend sees the position only because the first fix was uploaded to the server.
        assertEquals("114.3,30.59", friendsOf(friend).get(0).getGps());

        // Soon after, another city: the app asks for it and keeps the fix, but uploads it only after
        // two minutes.
        fix(116.40, 39.90, "北京市", "010");
        waitUntil("the new city", () -> "北京市".equals(title(main)));
        assertEquals("116.4,39.9", AppCache.instance().getGps());
        assertEquals("114.3,30.59", friendsOf(friend).get(0).getGps());
        // The cached city info changes with the new city, and is checked here by its id.
        assertEquals("108288", AppCache.instance().getCityInfo().getId());
    }

    /**
     * Builds a map with me, a friend, and a friend with a covered face, then checks the markers
     * before and after the refresh button is clicked.
     */
    @Test
    public void theMapShowsFriendsAsAvatarsAndTheRefreshButtonReloadsThem() {
        String phone = newPhone();
        User me = person(phone, "阿明");
        String nearPhone = newPhone();
        User near = person(nearPhone, "小红");
        String maskedPhone = newPhone();
        User masked = person(maskedPhone, "阿蒙");
        knows(near, phone);
        knows(masked, phone);
        at(near, "114.35,30.62");
        at(masked, "114.25,30.55");
        // Setting anti to 1 for this user is what makes the marker's user report isFaceCovered
        // below.
        post("updateAntiStatus", "mid=" + masked.getUid() + "&anti=1");
        // Both numbers are put in my own phone book too, so the link between us exists in both
        // directions.
        PhoneBook.rows.add(new String[] {"1", "小红", nearPhone});
        PhoneBook.rows.add(new String[] {"2", "阿蒙", maskedPhone});
        MainActivity main = startApp(phone);

        fix(114.30, 30.59, "武汉市", "027");
        AMap map = ((MapView) main.findViewById(R.id.mapView)).getMap();
        // Three markers: my own fix plus the two friends at their server positions.
        waitUntil("three avatars", () -> map.getMapScreenMarkers().size() == 3);
        assertEquals(me.getUid(), shownUser(marker(map, "114.3,30.59")).getUid());
        assertEquals(near.getUid(), shownUser(marker(map, "114.35,30.62")).getUid());
        assertTrue(shownUser(marker(map, "114.25,30.55")).isFaceCovered());

        // The move happens only on the server, so the old marker stays until the refresh button is
        // clicked. After the click, the marker at the old spot is gone.
        at(near, "114.33,30.64");
        main.findViewById(R.id.refresh).performClick();
        waitUntil("the moved friend", () -> marker(map, "114.33,30.64") != null);
        assertNull(marker(map, "114.35,30.62"));

        // A tap on my own marker opens the user settings screen.
        tap(map, marker(map, "114.3,30.59"));
        next(UserSetActivity.class);
    }

    @Test
    public void aFriendWithNoAvatarShowsOnTheMapAsTheDefaultAvatar() {
        String phone = newPhone();
        person(phone, "阿明");
        // Registered without the avatar that person adds, so this friend has no avatar on the
        // server.
        User plain = registerUser(newPhone(), PWD, "小白");
        knows(plain, phone);
        at(plain, "114.35,30.62");
        MainActivity main = startApp(phone);

        fix(114.30, 30.59, "武汉市", "027");
        AMap map = ((MapView) main.findViewById(R.id.mapView)).getMap();
        waitUntil("both markers", () -> map.getMapScreenMarkers().size() == 2);
        assertEquals(plain.getUid(), shownUser(marker(map, "114.35,30.62")).getUid());
    }

    @Test
    public void theGroupListShowsEachGroupsStateAndOpensItsScreens() throws Exception {
        String phone = newPhone();
        User me = person(phone, "阿明");
        User owner = person(newPhone(), "小红");
        User applicant = person(newPhone(), "阿强");
        // Before the start: I joined 小红's group and quit it.
        String quit = postForum(owner, "周五唱歌");
        // Join, the owner's accept, then the quit all happen before the app starts, so the first
        // load already holds the quit group.
        post("joinforum", "mid=" + me.getUid() + "&id=" + quit);
        post("joinaccept", "mid=" + owner.getUid() + "&id=" + quit + "&uid=" + me.getUid());
        post("quitforum", "mid=" + me.getUid() + "&id=" + quit);
        MainActivity main = startApp(phone);
        chat = startServices(IMCoreService.class);
        ListView list = (ListView) main.findViewById(R.id.forum_list);
        waitUntil("the group I quit", () -> visibleTexts(main).contains("已退出..."));
        // A row for someone else's group is titled with the date, then the owner's name in
        // parentheses. My own group's row is titled with the bare date.
        assertTrue(visibleTexts(main).contains(today() + " ( 小红 ) "));
        // A tap on the record button switches home from the map to the list.
        tapRecordButton(main);
        // After the tap, the map layout is hidden and the group list is home.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.mapLayout).getVisibility());

        // My own group today: published, then someone applies.
        publish(main, "周末爬山");
        waitUntil("my group", () -> list.getAdapter().getCount() == 3);
        View mine = row(list, today());
        assertEquals("活动创建", text(mine, R.id.tv_message_content));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_admin).getVisibility());
        // The app caches the id of the group it just published. The server calls below use that
        // id.
        String id = AppCache.instance().getPublishForumId();
        post("joinforum", "mid=" + applicant.getUid() + "&id=" + id);
        // The row is looked up again each time, because list rows are rebuilt as the data changes.
        waitUntil("the apply dot", () -> row(list, today()).findViewById(R.id.apply_mark).getVisibility() == View.VISIBLE);
        post("joinaccept", "mid=" + me.getUid() + "&id=" + id + "&uid=" + applicant.getUid());
        waitUntil("the join message", () -> "阿强加入了活动".equals(text(row(list, today()), R.id.tv_message_content)));
        // One person has joined, so the size field reads 1.
        assertEquals("1", text(row(list, today()), R.id.tv_message_size));

        row(list, today()).findViewById(R.id.join_people_layout).performClick();
        assertEquals(id, next(ForumResponseActivity.class).getIntent().getStringExtra("forumId"));
        // performItemClick takes an adapter position. Adding the header count turns position's
        // item index back into one.
        shadowOf(list).performItemClick(list.getHeaderViewsCount() + position(list, today()));
        assertTrue(next(GroupChatActivity.class).getIntent().getStringExtra("group").contains(id));

        // Swiped away: today's own group stays; the one I quit goes, from the phone only.
        press(textView(row(list, today()), "删除"));
        assertEquals("今天发布的活动不可删除", latestToast());
        press(textView(row(list, today() + " ( 小红 ) "), "删除"));
        waitUntil("the quit group gone", () -> row(list, today() + " ( 小红 ) ") == null);
        assertEquals(6, forumAs(me, quit).getJoinStatus());

        // Dissolved: the owner ends the group.
        post("deleteforum", "mid=" + me.getUid() + "&id=" + id);
        // Once the group is dissolved, the row stays and shows the dissolved text as its message.
        waitUntil("the dissolved group", () -> "已解散...".equals(text(row(list, today()), R.id.tv_message_content)));

        // Home stays the list the next time the app starts.
        assertEquals(View.INVISIBLE, startApp(phone).findViewById(R.id.mapLayout).getVisibility());
    }

    /**
     * The events list loads a week's events for the current city, fifteen at a time. This test
     * walks through an empty city, a short page, paging with the load-more button, a category
     * filter and opening an event.
     */
    @Test
    public void theEventsListShowsTheCitysWeekFifteenAtATimeByCategoryAndOpensAnEvent() {
        String phone = newPhone();
        person(phone, "阿明");
        MainActivity main = startApp(phone);
        PullListView events = (PullListView) main.findViewById(R.id.douban_event_list);
        waitUntil("a page of the default city's week", () -> events(events).size() == 15);
        // Scrolled down, a city without events this week: the list reloads, empty.
        events.setSelection(events.getAdapter().getCount() - 1);
        fix(121.47, 31.23, "上海市", "021");
        waitUntil("Shanghai's empty week", () -> events(events).isEmpty());
        // A short first page, then a full one, which pages again.
        fix(116.40, 39.90, "北京市", "010");
        // A page with fewer than fifteen events is the last one, so it offers no more.
        waitUntil("Beijing's short page", () -> !events(events).isEmpty() && events(events).size() < 15);
        fix(114.30, 30.59, "武汉市", "027");
        waitUntil("the city", () -> "武汉市".equals(title(main)));
        waitUntil("a page of this week's events in Wuhan", () -> events(events).size() == 15);
        // The events cache holds the same fifteen events the list shows.
        assertEquals(15, DoubanEventDBOperator.getInstance().getNormalCacheEvents().size());

        events.setSelection(events.getAdapter().getCount() - 1);
        waitUntil("the button for more", () -> visibleTexts(main).contains("点击加载更多"));
        press(textView(events, "点击加载更多"));
        waitUntil("the rest", () -> events(events).size() > 15);
        assertEquals(events(events).size(), DoubanEventDBOperator.getInstance().getNormalCacheEvents().size());
        // Once the rest has loaded, the load-more button is no longer shown.
        assertFalse(visibleTexts(main).contains("点击加载更多"));
        events.setSelection(0);

        // In the list mode, pulling the empty list down far brings the events and their categories.
        tapRecordButton(main);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.mapLayout).getVisibility());
        // A long pull on the group list brings in the events list and the category grid. The half
        // second lets the slide finish.
        pullDown(main.findViewById(R.id.forum_list), 320);
        idleFor(500);
        // mPopGridWindow and mPopMask are read directly from MainActivity, which this same-package
        // test can reach.
        press(textView(main.mPopGridWindow.getContentView(), "展览"));
        waitUntil("this week's exhibitions", () -> events(events).size() == 4);
        for (DoubanEvent e : events(events)) {
            assertEquals("展览", e.getCategory_name());
        }
        // The events list slid in and takes touches: the bar's category button opens the categories again.
        main.findViewById(R.id.actionbar).findViewById(R.id.actionbar_flipper).performClick();
        assertTrue(main.mPopGridWindow.isShowing());
        main.mPopMask.performClick();
        // Pulled down, the events list asks again.
        DoubanEventDBOperator.getInstance().clearCacheEvents();
        pullDown(events, 200);
        waitUntil("the exhibitions again", () -> DoubanEventDBOperator.getInstance().getNormalCacheEvents().size() == 4);

        // The first row after the headers is the first event.
        shadowOf(events).performItemClick(events.getHeaderViewsCount());
        DoubanEventInfoActivity info = next(DoubanEventInfoActivity.class);
        assertTrue(visibleTexts(info).contains(events(events).get(0).getTitle()));
    }

    /**
     * After the events list has slid in, back must restore a group list that still takes touches,
     * and the events list must keep taking taps after a cache change.
     */
    @Test
    public void backFromTheEventsListBringsBackALiveGroupListAndTheEventsListKeepsItsTouches() {
        String phone = newPhone();
        person(phone, "阿明");
        MainActivity main = startApp(phone);
        PullListView events = (PullListView) main.findViewById(R.id.douban_event_list);
        View groups = main.findViewById(R.id.translate_layout);
        tapRecordButton(main);
        pullDown(main.findViewById(R.id.forum_list), 320);
        idleFor(500);
        assertTrue(main.mPopGridWindow.isShowing());
        // Back, twice at most, closes the categories and slides the group list in again; the app stays.
        for (int i = 0; i < 2 && groups.getTranslationY() != 0; i++) {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            idleFor(500);
        }
        // The third argument is the delta for the float comparison, so the translation must be
        // exactly zero.
        assertEquals(0, groups.getTranslationY(), 0);
        assertFalse(main.isFinishing());
        // The group list takes touches again: the record button shows the map, then the list.
        tapRecordButton(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mapLayout).getVisibility());
        // The "too short" hint of that tap goes after a second.
        idleFor(1100);
        tapRecordButton(main);

        // Pulled again, a category chosen, then a chat message arrives: a tap on an event still opens it.
        pullDown(main.findViewById(R.id.forum_list), 320);
        idleFor(500);
        press(textView(main.mPopGridWindow.getContentView(), "运动"));
        waitUntil("this week's sport", () -> events(events).size() == 2 && "运动".equals(events(events).get(0).getCategory_name()));
        // A cache change with 0 stands in for a chat message arriving while the filtered events
        // list is shown.
        AppCache.instance().notifyCacheChanged(0);
        idleFor(600);
        // Child index is adapter position minus the first visible position, so this picks the view
        // of the first event.
        tap(main, events.getChildAt(events.getHeaderViewsCount() - events.getFirstVisiblePosition()));
        // A list row's click comes when its pressed state ends.
        idleFor(ViewConfiguration.getPressedStateDuration());
        assertTrue(visibleTexts(next(DoubanEventInfoActivity.class)).contains(events(events).get(0).getTitle()));
    }

    /**
     * The whole phone book is uploaded once. Later changes the content observer sees go up as
     * additions and removals only, and the server's answer refreshes the app's contact set.
     */
    @Test
    public void thePhoneBookGoesUpOnceThenOnlyItsChanges() {
        String phone = newPhone();
        User me = person(phone, "阿明");
        String bPhone = newPhone();
        User b = person(bPhone, "小红");
        String cPhone = newPhone();
        User c = person(cPhone, "阿强");
        String dPhone = newPhone();
        User d = person(dPhone, "阿蒙");
        // Written with a country prefix, a space and a dash, the number still links to the user,
        // so the relation checks below expect 1.
        PhoneBook.rows.add(new String[] {"1", "小红", "+86 " + bPhone.substring(0, 3) + "-" + bPhone.substring(3)});
        PhoneBook.rows.add(new String[] {"2", "阿强", cPhone});
        // This number belongs to no registered user, and the count the server reports for me stays
        // 2.
        PhoneBook.rows.add(new String[] {"3", "单位", "027-8888 8888"});
        startApp(phone);
        waitUntil("the phone book uploaded", () -> relation(b, me) == 1);
        assertEquals(1, relation(c, me));
        assertEquals(2, phonebookCount(me));

        // 阿强 leaves the phone book and 阿蒙 comes in: only that goes up, not the whole book again.
        String ePhone = newPhone();
        User e = person(ePhone, "小王");
        // A number is added on the server behind the app's back. It surviving as relation 1 and a
        // count of 3 shows the app sent only its changes, not a full book that would replace it.
        post("updatePhonebook", "mid=" + me.getUid() + "&add=" + ePhone + ",&del=");
        // Index 1 is the second row, whose number is cPhone.
        PhoneBook.rows.remove(1);
        PhoneBook.rows.add(new String[] {"4", "阿蒙", dPhone});
        // This notifyChange is what tells the app's observer that the phone book changed. The five
        // idle seconds leave room for the upload it sets off.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null);
        idleFor(5000);
        // Saved on the server, and taken by the app from its answer.
        waitUntil("the changes uploaded", () -> relation(d, me) == 1 && AppCache.instance().getContactSet().contains(dPhone));
        assertEquals(0, relation(c, me));
        assertEquals(1, relation(e, me));
        // Three numbers: bPhone, the one added on the server, and dPhone, with cPhone gone.
        assertEquals(3, phonebookCount(me));

        // A later edit goes up too.
        PhoneBook.rows.add(new String[] {"5", "阿强", cPhone});
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null);
        idleFor(5000);
        waitUntil("the second change uploaded", () -> relation(c, me) == 1);
    }

    /**
     * The mask switch changes its label at once, stays disabled until the server answers, and the
     * friend's view of me on the server follows it.
     */
    @Test
    public void theMaskSwitchCoversAndUncoversMyFace() {
        String phone = newPhone();
        User me = person(phone, "阿明");
        User friend = person(newPhone(), "小红");
        knows(friend, phone);
        // A group in the list: the map lies above it.
        String group = postForum(friend, "周末爬山");
        post("joinforum", "mid=" + me.getUid() + "&id=" + group);
        post("joinaccept", "mid=" + friend.getUid() + "&id=" + group + "&uid=" + me.getUid());
        MainActivity main = startApp(phone);
        chat = startServices(IMCoreService.class);
        // With a group in the list, the list and the map layout are both visible.
        waitUntil("the group in the list", () -> main.findViewById(R.id.forum_list).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mapLayout).getVisibility());
        fix(114.30, 30.59, "武汉市", "027");
        waitUntil("the city", () -> "武汉市".equals(title(main)));
        View mask = main.findViewById(R.id.hideSwitch);
        TextView label = (TextView) main.findViewById(R.id.hideText);

        tap(main, mask);
        assertEquals("蒙面", label.getText().toString());
        // The switch is enabled again only after the server has answered, so waiting on isEnabled
        // waits for that answer.
        waitUntil("the server's answer", () -> mask.isEnabled());
        assertEquals("设置蒙面状态成功", latestToast());
        assertTrue(mask.isSelected());
        assertTrue(friendsOf(friend).get(0).isFaceCovered());

        tap(main, mask);
        assertEquals("露脸", label.getText().toString());
        waitUntil("the server's answer", () -> mask.isEnabled());
        assertFalse(mask.isSelected());
        assertFalse(friendsOf(friend).get(0).isFaceCovered());
    }

    /**
     * Each action bar button opens its own screen. The bar shows the chat connection state, and a
     * minor is sent to the guide instead of the self screen.
     */
    @Test
    public void theActionBarOpensItsScreensAndShowsTheChatConnection() throws Exception {
        String phone = newPhone();
        User me = person(phone, "阿明");
        User owner = person(newPhone(), "小红");
        String group = postForum(owner, "周末爬山");
        post("joinforum", "mid=" + me.getUid() + "&id=" + group);
        post("joinaccept", "mid=" + owner.getUid() + "&id=" + group + "&uid=" + me.getUid());
        MainActivity main = startApp(phone);
        View bar = main.findViewById(R.id.actionbar);

        bar.findViewById(android.R.id.home).performClick();
        next(FriendsActivity.class);
        bar.findViewById(R.id.actionbar_right).performClick();
        assertTrue(next(UserSetActivity.class).getIntent().getBooleanExtra("come_from_main", false));
        bar.findViewById(R.id.actionbar_flipper).performClick();
        assertEquals("摇一摇发现周边用户", latestToast());
        next(ShakeActivity.class);
        // With nothing unread yet, the message icon starts no activity.
        bar.findViewById(R.id.actionbar_icon).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The chat connects and brings the join message: unread, so the message button opens the messages.
        chat = startServices(IMCoreService.class);
        waitUntil("connected", () -> visibleTexts(main).contains("已连接"));
        waitUntil("an unread message", () -> bar.findViewById(R.id.actionbar_unread).getVisibility() == View.VISIBLE);
        // Once a message is unread, the same icon opens the message screen.
        bar.findViewById(R.id.actionbar_icon).performClick();
        next(MessageActivity.class);

        // Logged in elsewhere a second later (the start command's delayed connect has run, the bar's
        // 已连接 has had its second): the connection is gone.
        Thread.sleep(1000);
        idleFor(1000);
        // SASL and TLS are turned off so the second client can log in plainly on the standard
        // client port.
        ConnectionConfiguration config = new ConnectionConfiguration("im.example", 5222, "im.example");
        config.setSASLAuthenticationEnabled(false);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection elsewhere = new XMPPConnection(config);
        elsewhere.connect();
        // Same uid and hashed password, but a different resource name, so a second session for
        // this user logs in on the server.
        elsewhere.login(me.getUid(), ToolHelper.md5(PWD), "elsewhere");
        waitUntil("not connected", () -> visibleTexts(main).contains("未连接"));
        leave(elsewhere);

        // A minor, as the server's user record may say, is shown the introduction instead of the self screen.
        AppCache.instance().saveCurUser(Utils.parse(Utils.json(AppCache.instance().getCurUser())
                .replace("\"minor\":false", "\"minor\":true"), User.class));
        bar.findViewById(R.id.actionbar_right).performClick();
        next(HomeGuideActivity.class);
    }

    // ---- the device ----

    /** The device's phone book (ContactsContract phones): contact id, display name, number per row. */
    public static class PhoneBook extends DeviceProvider {
        /**
         * Each row is contact id, display name and number, in the order of the cursor columns
         * below. Tests add and remove rows, then call notifyChange.
         */
        static final List<String[]> rows = new ArrayList<String[]>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri, projection, selection, arguments and order are all ignored. Every query
            // gets all rows under these three columns, with data1 holding the number.
            MatrixCursor c = new MatrixCursor(new String[] {"contact_id", "display_name", "data1"});
            for (String[] row : rows) {
                c.addRow(row);
            }
            return c;
        }
    }

    /**
     * Elapsed-realtime milliseconds of the last simulated fix. It is static and only grows, even
     * across tests.
     */
    private static long fixTime;

    /** A location fix as the device reports it, with the place names the AMap SDK adds. */
    private static void fix(double lng, double lat, String city, String cityCode) {
        // The network provider is used, and the place names ride in the extras.
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLongitude(lng);
        l.setLatitude(lat);
        // The device asks for a fix at most every 5 minutes: each fix is the next one.
        fixTime = Math.max(fixTime, SystemClock.elapsedRealtime()) + 301000;
        l.setTime(System.currentTimeMillis());
        // Milliseconds become nanoseconds, the unit setElapsedRealtimeNanos takes.
        l.setElapsedRealtimeNanos(fixTime * 1000000);
        Bundle extras = new Bundle();
        extras.putString("city", city);
        extras.putString("cityCode", cityCode);
        l.setExtras(extras);
        // The shadow LocationManager hands the location to the app's registered listeners.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(l);
    }

    /** A finger down and up on the view. */
    private static void tap(MainActivity main, View view) {
        // Down then up at offset 10 in the view, through the inherited touch helper. The 100 ms
        // idle lets handlers posted by the touch run.
        touch(main, view, MotionEvent.ACTION_DOWN, 10);
        touch(main, view, MotionEvent.ACTION_UP, 10);
        idleFor(100);
    }

    /** A tap on the marker, as the map reports it. */
    private static void tap(AMap map, Marker marker) {
        // AMap gives no public way to fire a marker click, so the listener the app set is read
        // from the map's private field and called directly.
        AMap.OnMarkerClickListener listener = ReflectionHelpers.getField(map, "onMarkerClickListener");
        listener.onMarkerClick(marker);
    }

    // ---- the screens ----

    /** The app started from its launcher, logged in as this user, on its home screen. */
    private static MainActivity startApp(String phone) {
        // Logs in first, so the loading screen finds a user and moves on to home.
        loginApp(phone, PWD);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        launch(LoadingScreenActivity.class, launcher);
        // The loading screen starts home after a delay, so this waits until some activity has been
        // started. next then takes it as MainActivity.
        waitUntil("the home screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(MainActivity.class);
    }

    /** Home's keyboard icon, its edit button, the text, then "send to the men". */
    private static void publish(MainActivity main, String title) {
        // The keyboard icon shows the text editor. After the short idle, the edit field opens the
        // text input screen.
        main.findViewById(R.id.publish_textditor_ib_keyboard).performClick();
        idleFor(300);
        main.findViewById(R.id.publish_content_edit).performClick();
        ForumTextInputActivity input = next(ForumTextInputActivity.class);
        ((EditText) input.findViewById(R.id.forum_content_text)).setText(title);
        // The input screen's menu item with id 1 sends the text back to the publish screen.
        shadowOf(input).clickMenuItem(1);
        next(PublishActivity.class).findViewById(R.id.male).performClick();
        // Publishing starts the waiting screen once the server answers, so this waits until that
        // start has been recorded.
        waitUntil("published", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The waiting-for-sign-ups screen opens; the person goes back home at once.
        assertEquals(ForumResponseActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** A tap on home's record button: the finger down and up. */
    private static void tapRecordButton(MainActivity main) {
        // Goes through tap, so the button gets real touch events rather than a click.
        tap(main, main.findViewById(R.id.record_button));
    }

    private static List<DoubanEvent> events(PullListView list) {
        // Only adapter items that are events are kept, so other items the adapter holds do not
        // count toward page sizes.
        List<DoubanEvent> l = new ArrayList<DoubanEvent>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof DoubanEvent) {
                l.add((DoubanEvent) list.getAdapter().getItem(i));
            }
        }
        return l;
    }

    /** A tap on the view: the click goes to it or the nearest clickable view around it. */
    private static void press(View v) {
        // Walks up from the text to the first clickable ancestor, as a finger on the text would
        // reach it.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The shown text view with this text. */
    private static View textView(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches a case-insensitive substring, so the loop checks for exact
        // text and keeps only views that are shown.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown() && ((TextView) v).getText().toString().equals(text)) {
                return v;
            }
        }
        throw new AssertionError("no " + text + " shown");
    }

    private static String title(MainActivity main) {
        // The title view inside the custom action bar, which the location tests use to spot a city
        // change.
        return ((TextView) main.findViewById(R.id.actionbar).findViewById(android.R.id.title)).getText().toString();
    }

    private static Marker marker(AMap map, String gps) {
        for (Marker m : map.getMapScreenMarkers()) {
            // Builds the key by string concatenation of the marker's doubles, in the same
            // "longitude,latitude" form the server uses. It returns null when no marker is at that
            // spot.
            if (gps.equals(m.getOptions().getPosition().longitude + "," + m.getOptions().getPosition().latitude)) {
                return m;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static User shownUser(Marker m) {
        // The app stores a list of users as each marker's object, and the first one is the user
        // shown.
        return ((List<User>) m.getObject()).get(0);
    }

    private static String today() {
        // Month and day with no leading zeros, in the form the group rows use for their titles,
        // taken from the default time zone.
        return new java.text.SimpleDateFormat("M月d日").format(new java.util.Date());
    }

    /** The list row whose title is this text. */
    private static View row(ListView list, String title) {
        // Only the current child views are scanned, so a row scrolled off screen is not found and
        // null comes back.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tv_forum_title);
            if (t != null && title.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static int position(ListView list, String title) {
        // Example: with one header, first visible 0 and the row as child 2, the result is 2 + 0 -
        // 1 = 1. The item click then adds the header back.
        return list.indexOfChild(row(list, title)) + list.getFirstVisiblePosition() - list.getHeaderViewsCount();
    }

    private static String text(View row, int id) {
        // A missing row or a hidden view gives null instead of throwing, so waitUntil conditions
        // stay false until the row settles.
        TextView t = row == null ? null : (TextView) row.findViewById(id);
        return t == null || t.getVisibility() != View.VISIBLE ? null : t.getText().toString();
    }

    // ---- fixtures on the server ----

    /** A registered user with a name and an avatar, as a finished profile has. */
    private static User person(String phone, String name) {
        // Adds the avatar that person-style fixtures need, unlike a bare registerUser.
        return setAvatar(registerUser(phone, PWD, name));
    }

    /** The user's uploaded phone book holds this number. */
    private static void knows(User u, String phone) {
        // The number list is comma-terminated even for a single number.
        post("phonebook", "mid=" + u.getUid() + "&numbers=" + phone + ",");
    }

    /** The user's phone sent its position. */
    private static void at(User u, String gps) {
        get("gpsusers/mid/" + u.getUid() + "/updateGps/1/cityCode/027/gps/" + gps);
    }

    private static List<User> friendsOf(User u) {
        // Asks the server for the user's friends with their stored positions and face flags. The
        // tests read the first entry.
        return Utils.parse(get("gpsusers/mid/" + u.getUid() + "/friend/4/type/0"), UserList.class).getData();
    }

    /** How the viewer stands to the user: 1 friends (one has the other's number). */
    private static int relation(User viewer, User u) {
        // The mtime of 0 asks for the full record. The relation type is read from the first user
        // returned.
        return Utils.parse(post("userinfo", "mid=" + viewer.getUid() + "&uid=" + u.getUid() + "&mtime=0"),
                UserList.class).first().getRelationType();
    }

    private static int phonebookCount(User u) {
        return Utils.parse(post("userinfo", "mid=" + u.getUid() + "&uid=" + u.getUid() + "&mtime=0"),
                UserList.class).first().getPhonebookCount();
    }

    private static com.dalvinix.core.model.common.Forum forumAs(User viewer, String id) {
        // Reads the group as the viewer sees it, which includes that viewer's join status.
        return Utils.parse(post("foruminfo", "mid=" + viewer.getUid() + "&id=" + id + "&mtime=0"), ForumList.class).first();
    }

    private static String postForum(User owner, String title) {
        // Posts a group for the owner and returns the id the server gave it.
        return Utils.parse(post("postforum", "mid=" + owner.getUid() + "&title=" + title + "&pushTo=-1"),
                ForumList.class).first().getId();
    }
}
