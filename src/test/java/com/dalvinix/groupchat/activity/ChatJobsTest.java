/*
 * Runs the group chat and group info flows end to end. Each test makes users and a group over
 * HTTP, logs the other members in as XMPP clients, starts the app as one user, and drives its
 * screens. Messages from the others go out through send in the app's stanza format. What the app
 * sends comes back through each client's PacketCollector and is read with received. The app's side
 * is checked through its views, its message database (unread, history, direct) and AppCache. The
 * service and client connections opened during a test are kept in fields so endRun can close them.
 */
package com.dalvinix.groupchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.dalvinix.core.model.common.FileList;
import com.dalvinix.core.model.common.Forum;
import com.dalvinix.core.model.common.ForumList;
import com.dalvinix.core.model.common.MessageFile;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.im.ChatGroup;
import com.dalvinix.core.model.im.ChatImageMessage;
import com.dalvinix.core.model.im.ChatMapMessage;
import com.dalvinix.core.model.im.ChatMessage;
import com.dalvinix.core.model.im.ChatUser;
import com.dalvinix.core.model.im.ChatVoiceMessage;
import com.dalvinix.core.model.im.MessageContentType;
import com.dalvinix.core.model.im.MessageSendStatus;
import com.dalvinix.core.model.im.MessageType;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.AppTestSupport;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.audio.AudioPlayer;
import com.dalvinix.groupchat.audio.SoundEffectPlayer;
import com.dalvinix.groupchat.db.MessageDBOperator;
import com.dalvinix.groupchat.im.manager.ChatNotificationManager;
import com.dalvinix.groupchat.im.manager.IMCore;
import com.dalvinix.groupchat.im.manager.MessageManager;
import com.dalvinix.groupchat.im.manager.XmppConnectionManager;
import com.dalvinix.groupchat.im.service.IMCoreService;
import com.dalvinix.groupchat.model.ForumEntry;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.tool.WeChatShare;
import com.dalvinix.groupchat.util.JidUtils;
import com.dalvinix.groupchat.view.OperatePopup;
import com.dalvinix.groupchat.wxapi.WXEntryActivity;

import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Issue 13: the group chat and group info jobs, each from the app's start against stubs/server.
 * The other people in a chat are Smack 3.2.1 clients in the test, logged in to the stub chat server
 * with their uid and MD5 password, speaking the app's own message format.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends AppTestSupport {
    /**
     * The one password every user here is registered with; chatClient logs in with its MD5 hash.
     */
    private static final String PWD = "secret1";
    /**
     * Every client chatClient opened, so endRun can log each one out even after a failed
     * assertion.
     */
    private final List<XMPPConnection> clients = new ArrayList<XMPPConnection>();
    /**
     * One collector per connection, made before that connection logs in (see chatClient), and
     * looked up again by inbox.
     */
    private final Map<XMPPConnection, PacketCollector> inboxes = new HashMap<XMPPConnection, PacketCollector>();
    /**
     * Set by startApp and stays null in tests that never start the app, which is why endRun checks
     * it.
     */
    private IMCoreService service;

    /** An owner and a member the owner let in, with the group's id. */
    static final class Group {
        /**
         * The phone numbers are kept beside the users because startApp logs in by phone, not by
         * uid.
         */
        String ownerPhone, memberPhone, id;
        User owner, member;
    }

    /** The app's process ends with the test: its chat service stops and the test's chat clients leave. */
    @After
    public void endRun() {
        // Only a test that called startApp has a service to destroy.
        if (service != null) {
            service.onDestroy();
        }
        // Clients that a test already left are in the list too; leave is called for every one of
        // them.
        for (XMPPConnection c : clients) {
            leave(c);
        }
    }

    @Test
    public void openingAGroupFromTheListShowsItsHistoryTenAPageMarkedRead() throws Exception {
        Group g = group("周末爬山");
        XMPPConnection owner = chatClient(g.owner);
        for (int k = 1; k <= 12; k++) {
            // The loop counter is also the send-time offset, so message k is stamped k seconds
            // ahead and the twelve keep their order.
            sendToGroup(owner, g.owner, g, "第" + k + "条", k);
        }
        startApp(g.memberPhone);
        // Twelve messages plus the member's join prompt give thirteen unread rows once the app has
        // synced.
        waitUntil("the 12 and the join prompt unread", () -> unread(g) == 13);

        GroupChatActivity chat = openFromList(g);
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        // The first page holds the ten newest of the thirteen rows: messages 3 to 12 at positions
        // 0 to 9. The join prompt and messages 1 and 2 are left for the older page.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("第3条", text(row(chat, 0)));
        assertEquals("第12条", text(row(chat, 9)));
        // Opening the chat marks all thirteen stored rows read, not only the ten on the first
        // page.
        assertEquals(0, unread(g));
        // Pulled down to the top, the list shows the page before.
        drag(list, 300);
        // The 300-pixel pull loads the remaining three rows, so the list then runs: join prompt at
        // 0, message 1 at 1, message 2 at 2.
        waitUntil("the older page", () -> list.getAdapter().getCount() == 13);
        assertEquals("第1条", text(row(chat, 1)));
        // A member of a live group gets the editor, and the forum state bar stays hidden.
        assertTrue(chat.findViewById(R.id.chat_layout_editor).isShown());
        assertFalse(chat.findViewById(R.id.chat_state_forum_layout).isShown());
    }

    @Test
    public void sendAndReceiveTextWithEmoticons() throws Exception {
        Group g = group("周末爬山");
        XMPPConnection owner = chatClient(g.owner);
        PacketCollector inbox = inbox(owner);
        startApp(g.memberPhone);
        GroupChatActivity chat = openFromList(g);

        chat.findViewById(R.id.chat_textditor_ib_emote).performClick();
        ViewPager pages = (ViewPager) chat.findViewById(R.id.face_pager);
        // The face pager fills its pages only after the emote button is clicked, so the test waits
        // for the first page to exist.
        waitUntil("the emoticons", () -> pages.getChildCount() > 0);
        GridView faces = (GridView) pages.getChildAt(0);
        shadowOf(faces).performItemClick(0);
        // The second page's first face is a face, and its delete key takes the space just typed.
        pages.setCurrentItem(1);
        GridView more = (GridView) pages.getChildAt(1);
        // Item 0 of page 0 typed [e01] and item 0 of page 1 typed [e21], so page 1 starts where
        // page 0's twenty faces end.
        shadowOf(more).performItemClick(0);
        EditText editor = (EditText) chat.findViewById(R.id.chat_textditor_eet_editer);
        editor.append("出发啦 ");
        shadowOf(more).performItemClick(20);
        // Trace: [e01], then [e21], then the appended text with its space. Position 20 on page 1
        // is the delete key, which removes that final space and leaves the asserted string.
        assertEquals("[e01][e21]出发啦", editor.getText().toString());
        chat.findViewById(R.id.chat_textditor_btn_send).performClick();

        // The owner's client decodes what the app sent through XMessage; the group and sender must
        // be the member's.
        ChatMessage sent = received(inbox, MessageContentType.TEXT);
        assertEquals("[e01][e21]出发啦", sent.getContent());
        assertEquals(g.id, sent.getChatGroup().getId());
        assertEquals(g.member.getUid(), sent.getFromUser().getUid());
        waitUntil("my message shown", () -> "[e01][e21]出发啦".equals(text(last(chat))));
        // Each [eNN] code is drawn as one ImageSpan, so two codes make two pictures in the sent
        // row and in the reply.
        assertEquals(2, pictures(last(chat)));

        sendToGroup(owner, g.owner, g, "好的[e02][e03]", 1);
        waitUntil("the reply shown", () -> "好的[e02][e03]".equals(text(last(chat))));
        assertEquals(2, pictures(last(chat)));
        // A received row also shows the sender's name, which the sent row's check did not need.
        assertTrue(texts(last(chat)).contains("阿强"));
    }

    @Test
    public void sendAVoiceOfAtLeastOneAndAHalfSecondsAndPlayAReceivedOne() throws Exception {
        Group g = group("周末爬山");
        XMPPConnection owner = chatClient(g.owner);
        PacketCollector inbox = inbox(owner);
        startApp(g.memberPhone);
        GroupChatActivity chat = openFromList(g);
        chat.findViewById(R.id.chat_textditor_iv_audio).performClick();
        View talk = chat.findViewById(R.id.chat_textditor_recorder_audio);

        // Pressing the talk button creates the recorder. Only then does recorded have an output
        // path to write into.
        touch(chat, talk, MotionEvent.ACTION_DOWN, 10);
        File tooShort = recorded(chat, 2048);
        // 700 ms is below the minimum the test name gives, so the release shows the short hint
        // instead of sending.
        hold(700);
        touch(chat, talk, MotionEvent.ACTION_UP, 10);
        assertTrue(chat.findViewById(R.id.voice_recorder_short_hint).isShown()); // too short: not sent
        assertNull(chat.mSoundMeter.getRecorder()); // but stopped, and its file gone
        assertFalse(tooShort.exists());
        // About 1.1 s later the recorder popup has closed by itself.
        idleFor(1100);
        assertFalse(chat.findViewById(R.id.chat_recorder_popup).isShown());

        touch(chat, talk, MotionEvent.ACTION_DOWN, 10);
        recorded(chat, 4096);
        // A 1.7 s hold is long enough to send and is reported as a duration of 2.
        hold(1700);
        touch(chat, talk, MotionEvent.ACTION_UP, 10);
        ChatVoiceMessage voice = (ChatVoiceMessage) received(inbox, MessageContentType.VOICE);
        assertEquals(2, voice.getDuration());
        // The server stored exactly the 4096 bytes written, fetched back through the forum file
        // URL built from the stanza's server file name.
        assertEquals(4096, download(ToolHelper.getForumImageUrl(g.id, voice.getServerFileName())).length);
        assertEquals("[语音]", voice.getContent());
        waitUntil("my voice shown", () -> texts(last(chat)).contains("2\""));

        // The owner speaks: the voice is uploaded, then the chat message goes out.
        MessageFile file = upload(g.owner, g.id, "owner.amr", new byte[3000]);
        // The reply is stamped 2 seconds ahead so it sorts after the member's own voice.
        ChatVoiceMessage reply = (ChatVoiceMessage) groupMessage(g.owner, g, MessageContentType.VOICE, "[语音]", 2);
        reply.setServerFileName(file.getFilename());
        reply.setDuration(3);
        send(owner, reply);
        waitUntil("the owner's voice", () -> texts(last(chat)).contains("3\""));
        View row = last(chat);
        // An unheard voice shows its unplayed mark. Tapping the bubble clears it and starts
        // AudioPlayer's MediaPlayer, read here by reflection.
        assertEquals(View.VISIBLE, row.findViewById(R.id.none_play_flag).getVisibility());
        row.findViewById(R.id.message_layout_messagecontainer).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.none_play_flag).getVisibility());
        android.media.MediaPlayer speaker = ReflectionHelpers.getField(AudioPlayer.getInstance(), "mediaPlayer");
        waitUntil("it plays", () -> speaker.isPlaying());
        // history is newest first, so index 0 is the owner's voice. Playing it marked it played
        // and saved its 3000 bytes to its local path.
        ChatVoiceMessage stored = (ChatVoiceMessage) history(g).get(0);
        assertTrue(stored.isPlayed());
        assertEquals(3000, new File(stored.getLocalPath()).length());
    }

    @Test
    public void sendPicturesFromTheAlbumAndCameraAndBrowseAReceivedOne() throws Exception {
        Group g = group("周末爬山");
        XMPPConnection owner = chatClient(g.owner);
        PacketCollector inbox = inbox(owner);
        startApp(g.memberPhone);
        GroupChatActivity chat = openFromList(g);

        // An album that answers without a picture sends nothing; the next one answers with its own
        // content URI.
        shadowOf(chat).receiveResult(plus(chat, R.string.plus_picture).intent, Activity.RESULT_OK, new Intent());
        // The plus call above was answered RESULT_OK with no data and sent nothing. This second
        // request gets a content URI.
        ShadowActivity.IntentForResult pick = plus(chat, R.string.plus_picture);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        byte[] album = jpeg(1280, 960);
        // The shadow content resolver gives the album JPEG to whatever opens that URI.
        shadowOf(chat.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(album));
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        ChatImageMessage picture = (ChatImageMessage) received(inbox, MessageContentType.IMAGE);
        // The 1280×960 album picture arrives as 640×480. Its thumbnail name is the file name with
        // _s put before .jpg.
        assertSize(640, 480, download(ToolHelper.getForumImageUrl(g.id, picture.getServerFileName())));
        assertEquals(picture.getServerFileName().replace(".jpg", "_s.jpg"), picture.getThumbImageName());

        // The media store provider is registered under MediaStore.AUTHORITY before the camera item
        // is tapped, so the app's call to it gets MediaScanner's answer.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        ShadowActivity.IntentForResult camera = plus(chat, R.string.plus_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written to the file the app named in EXTRA_OUTPUT. The result then carries
        // no data intent, so the app must read that file.
        Files.write(new File(output.getPath()).toPath(), jpeg(1280, 720));
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ChatImageMessage shot = (ChatImageMessage) received(inbox, MessageContentType.IMAGE);
        // The 1280×720 camera picture arrives as 640×360, halved like the album one.
        assertSize(640, 360, download(ToolHelper.getForumImageUrl(g.id, shot.getServerFileName())));
        int images = 0;
        for (XMessage m : history(g)) {
            images += m instanceof ChatImageMessage ? 1 : 0;
        }
        // Two image rows are stored, album and camera; the empty album answer added none.
        assertEquals(2, images);

        // The owner's picture: tapping it opens the browser, the thumbnail first, then the original.
        MessageFile file = upload(g.owner, g.id, "owner.jpg", jpeg(200, 100));
        ChatImageMessage reply = (ChatImageMessage) groupMessage(g.owner, g, MessageContentType.IMAGE, "[图片]", 3);
        reply.setServerFileName(file.getFilename());
        reply.setThumbImageName(file.getThumbfile());
        // The row count is taken before sending, so the wait is for exactly one new row.
        int shown = list(chat).getAdapter().getCount();
        send(owner, reply);
        waitUntil("the owner's picture", () -> list(chat).getAdapter().getCount() == shown + 1);
        last(chat).findViewById(R.id.content_layout).performClick();
        ImageBrowserActivity browser = next(ImageBrowserActivity.class);
        // The browser opens on the thumbnail URL, and the original replaces it once loaded.
        assertEquals(ToolHelper.getForumImageUrl(g.id, file.getThumbfile()), browser.getIntent().getStringExtra("path"));
        View page = ((ViewPager) browser.findViewById(R.id.imagebrowser_svp_pager)).getChildAt(0);
        waitUntil("the original", () -> page.findViewById(R.id.original_image).getVisibility() == View.VISIBLE);
        // With the original showing, the thumbnail view turns invisible, and a single picture
        // shows the counter 1/1.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.thum_image).getVisibility());
        assertTrue(visibleTexts(browser).contains("1/1"));
    }

    @Test
    public void sendALocationAndOpenItOnTheMap() throws Exception {
        Group g = group("周末爬山");
        XMPPConnection owner = chatClient(g.owner);
        PacketCollector inbox = inbox(owner);
        startApp(g.memberPhone);
        GroupChatActivity chat = openFromList(g);

        ShadowActivity.IntentForResult choose = plus(chat, R.string.plus_location);
        // The chooser is launched from the exact intent the chat requested, and its result is
        // handed back unchanged.
        LocationChooseActivity chooser = launch(LocationChooseActivity.class, choose.intent);
        ((MapView) chooser.findViewById(R.id.choose_map)).getMap()
                .animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.5928, 114.3055), 16));
        // The camera move is what sets the chosen point; confirming returns it as the activity
        // result.
        chooser.findViewById(R.id.choose_confirm).performClick();
        shadowOf(chat).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        ChatMapMessage place = (ChatMapMessage) received(inbox, MessageContentType.MAP);
        assertEquals(30.5928, place.getLatitude(), 1e-6);
        assertEquals(114.3055, place.getLongitude(), 1e-6);
        // The address text is the coordinates with five decimals, so 30.5928 prints as 30.59280.
        assertEquals("30.59280, 114.30550", place.getAddress());
        waitUntil("the place shown", () -> texts(last(chat)).contains("30.59280, 114.30550"));

        last(chat).findViewById(R.id.message_layout_messagecontainer).performClick();
        LocationDisplayActivity map = next(LocationDisplayActivity.class);
        // The map screen shows one marker, at the sent point.
        List<Marker> markers = ((MapView) map.findViewById(R.id.mapView)).getMap().getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertEquals(new LatLng(30.5928, 114.3055), markers.get(0).getOptions().getPosition());
    }

    @Test
    public void longPressDeletesCopiesAndResendsAFailedMessage() throws Exception {
        Group g = group("周末爬山");
        XMPPConnection owner = chatClient(g.owner);
        PacketCollector inbox = inbox(owner);
        startApp(g.memberPhone);
        GroupChatActivity chat = openFromList(g);
        say(chat, "八点集合");
        assertEquals("八点集合", received(inbox, MessageContentType.TEXT).getContent());

        // A sent message offers delete and copy; resend appears only on a failed one.
        assertEquals(listOf("删除", "复制"), longPress(last(chat)));
        tap(popup().getContentView(), "复制");
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("八点集合", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The chat link drops: the next message fails, and once the app is back on it is sent again.
        XmppConnectionManager.getInstance().disconnect();
        // Sent right after the app's connection was closed, this message fails and its row shows
        // the fail mark.
        say(chat, "带上水");
        waitUntil("the failure shown", () -> failed(last(chat)));
        // The resend is tapped only after the app has logged in again on its own, so it goes out
        // on the new connection.
        waitUntil("logged in again", () -> XmppConnectionManager.getInstance().getConnection().isAuthenticated());
        assertEquals(listOf("删除", "复制", "重发"), longPress(last(chat)));
        tap(popup().getContentView(), "重发");
        assertEquals("带上水", received(inbox, MessageContentType.TEXT).getContent());
        waitUntil("sent", () -> !failed(last(chat)));
        // Three rows: the join prompt and the two messages.
        assertEquals(3, list(chat).getAdapter().getCount());

        // Rows: the join prompt, then the two messages.
        longPress(row(chat, 1));
        tap(popup().getContentView(), "删除");
        // Deleting row 1 removes the first message from the list and from the database, leaving
        // the prompt and the resent text.
        assertEquals(2, list(chat).getAdapter().getCount());
        assertEquals("带上水", text(row(chat, 1)));
        assertEquals(2, history(g).size());

        // Closed and opened again, the chat's popup is made on the new screen.
        chat.finish();
        GroupChatActivity again = openFromList(g);
        longPress(last(again));
        // The popup's context must be the reopened chat. A popup kept from the finished screen
        // would fail here.
        assertEquals(again, popup().getContentView().getContext());
    }

    @Test
    public void joinQuitAndDissolvePromptsArriveInTheChat() throws Exception {
        Group g = group("周末爬山");
        startApp(g.memberPhone);
        GroupChatActivity chat = openFromList(g);
        // A third user, made only to join and quit so the prompts carry a new name.
        User third = user(newPhone(), "小刚");

        // Applying and then being accepted, in that order, puts the join prompt into the open
        // chat.
        post("joinforum", "mid=" + third.getUid() + "&id=" + g.id);
        post("joinaccept", "mid=" + g.owner.getUid() + "&id=" + g.id + "&uid=" + third.getUid());
        waitUntil("the join prompt", () -> texts(last(chat)).contains("小刚加入了活动"));
        post("quitforum", "mid=" + third.getUid() + "&id=" + g.id);
        waitUntil("the quit prompt", () -> texts(last(chat)).contains("小刚退出了活动"));
        // A member quitting leaves the chat writable.
        assertTrue(chat.findViewById(R.id.chat_layout_editor).isShown());

        post("deleteforum", "mid=" + g.owner.getUid() + "&id=" + g.id);
        waitUntil("the dissolve prompt", () -> texts(last(chat)).contains("活动已解散"));
        // Dissolving the group hides the editor and fills the join text with the meeting_delete
        // string.
        waitUntil("read-only", () -> !chat.findViewById(R.id.chat_layout_editor).isShown());
        assertEquals(chat.getString(R.string.meeting_delete),
                ((TextView) chat.findViewById(R.id.join_forum_text)).getText().toString());
    }

    @Test
    public void aMessageOfAnUnknownGroupFetchesItAndNotifiesAsTheGroupSays() throws Exception {
        Group g = group("周末爬山");
        // The member's join prompt went to the member's other phone: this app does not know the group.
        leave(chatClient(g.member));
        XMPPConnection owner = chatClient(g.owner);
        // The message goes out before the app starts, so the app gets it at login for a group it
        // has never loaded.
        sendToGroup(owner, g.owner, g, "今晚见", 1);
        MainActivity main = startApp(g.memberPhone);

        // The app fetches the unknown group by the id in the message and lists it on the home
        // screen.
        waitUntil("the group fetched and listed", () -> rowOf(main, g) >= 0);
        assertEquals("周末爬山", AppCache.instance().getForumById(g.id).getTitle());
        // The notification takes the sender's name as title and the message as text.
        Notification n = waitForNotification();
        assertEquals("阿强", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("今晚见", n.extras.getString(Notification.EXTRA_TEXT));

        // In the chat no notification is made; then, in the group info, the member turns the group's
        // messages off: none for a message that comes while the chat is not on screen.
        GroupChatActivity chat = openFromList(g);
        sendToGroup(owner, g.owner, g, "收到吗", 2);
        waitUntil("shown in the chat", () -> "收到吗".equals(text(last(chat))));
        // With the chat open, the second message is shown and no notification is made.
        assertTrue(notifications().isEmpty());
        ForumInfoActivity info = openInfo(chat);
        info.findViewById(R.id.message_reciver_switch).performClick();
        // The switch is written to the cached group's setting; the wait is for that write.
        waitUntil("the setting saved", () -> !AppCache.instance().getForumById(g.id).getSetting().isMessageOn());
        sendToGroup(owner, g.owner, g, "还在吗", 3);
        // The third message is stored unread, yet after one more second the notification list is
        // still empty.
        waitUntil("stored", () -> unread(g) == 1);
        idleFor(1000);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void groupInfoForTheOwnerShowsMembersKicksAppliesAndDissolves() throws Exception {
        Group g = group("周末爬山");
        User applicant = user(newPhone(), "小刚");
        post("joinforum", "mid=" + applicant.getUid() + "&id=" + g.id);
        XMPPConnection member = chatClient(g.member);
        PacketCollector inbox = inbox(member);
        // The member's client logs in after being accepted, so its collector catches the member's
        // own join prompt first.
        assertEquals("小美加入了活动", received(inbox, MessageContentType.PROMPT).getContent());
        startApp(g.ownerPhone);
        ForumInfoActivity info = openInfo(openFromList(g));

        // A text activity shows the text header, not the sound one.
        assertTrue(info.findViewById(R.id.text_head_layout).isShown());
        assertFalse(info.findViewById(R.id.sound_head_layout).isShown());
        assertTrue(visibleTexts(info).contains("周末爬山"));
        assertTrue(visibleTexts(info).contains(info.getString(R.string.btn_forum_close)));
        GridView grid = (GridView) info.findViewById(R.id.grid);
        // Two members give four cells here; index 0 is the owner's own card and index 3 is the
        // delete cell used below.
        assertEquals(4, grid.getAdapter().getCount());

        // A member opens the member card.
        shadowOf(grid).performItemClick(1);
        waitUntil("the card", () -> texts(popup().getContentView()).contains("小美"));
        popup().dismiss();
        // My own card: my one group, with no empty group slots beside it.
        shadowOf(grid).performItemClick(0);
        View mine = popup().getContentView();
        // The card loads its group slots after it opens, so the wait is for slot 2 to hide. With
        // one group only slot 1 stays shown.
        waitUntil("my card's group slots", () -> !mine.findViewById(R.id.group2).isShown());
        assertTrue(mine.findViewById(R.id.group1).isShown());
        assertFalse(mine.findViewById(R.id.group4).isShown());
        popup().dismiss();

        // The applicants.
        waitUntil("the applicant counted", () -> "1".equals(((TextView) info.findViewById(R.id.apply_people)).getText().toString()));
        // The applicant row opens the response screen with the group's id as forumId.
        info.findViewById(R.id.apply_count_layout).performClick();
        assertEquals(g.id, next(ForumResponseActivity.class).getIntent().getStringExtra("forumId"));

        info.findViewById(R.id.apply_switch).performClick();
        // The apply switch is checked on the server's copy of the group, not the app's.
        waitUntil("sign-ups closed", () -> !forumAs(g.owner, g.id).getSetting().isApplyOn());

        // Kick: the delete cell, then the member.
        shadowOf(grid).performItemClick(3);
        // After the delete cell, tapping the member kicks them. The grid loses a cell, the server
        // lists one member, and the member's client gets a quit prompt.
        shadowOf(grid).performItemClick(1);
        waitUntil("the member kicked", () -> grid.getAdapter().getCount() == 3);
        assertEquals(1, forumAs(g.owner, g.id).getMembers().size());
        assertEquals("小美退出了活动", received(inbox, MessageContentType.PROMPT).getContent());

        info.findViewById(R.id.btn_exit).performClick();
        // tap finds the confirm button by its text anywhere in the dialog's view tree.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        waitUntil("dissolved", () -> info.isFinishing());
        // Once dissolved, foruminfo answers with code 30003 and the cached group is marked
        // deleted.
        assertEquals(30003, forumReply(g.owner, g.id).getCode().intValue());
        assertTrue(AppCache.instance().getForumById(g.id).isDel());
    }

    @Test
    public void groupInfoForAMemberSwitchesMessagesAndQuits() throws Exception {
        Group g = voiceGroup();
        startApp(g.memberPhone);
        GroupChatActivity chat = openFromList(g);
        ForumInfoActivity info = openInfo(chat);

        // A voice group shows the sound header.
        assertTrue(info.findViewById(R.id.sound_head_layout).isShown());
        assertFalse(info.findViewById(R.id.text_head_layout).isShown());
        // A member gets no apply switch, and the grid has two cells.
        assertFalse(info.findViewById(R.id.apply_switch_layout).isShown());
        assertEquals(2, ((GridView) info.findViewById(R.id.grid)).getAdapter().getCount());

        info.findViewById(R.id.message_reciver_switch).performClick();
        waitUntil("messages off", () -> !forumAs(g.member, g.id).getSetting().isMessageOn());

        info.findViewById(R.id.btn_exit).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        waitUntil("quit", () -> info.isFinishing());
        // After quitting, the server reports join status 6 for the member, and the chat under the
        // info screen has finished too.
        assertEquals(6, forumAs(g.member, g.id).getJoinStatus());
        assertTrue(chat.isFinishing());

        // Opened again from the list, the chat is read-only.
        chat = openFromList(g);
        // A final copy for the lambda, since chat was just reassigned.
        GroupChatActivity reopened = chat;
        waitUntil("read-only", () -> !reopened.findViewById(R.id.chat_layout_editor).isShown());
        // A quit member's reopened chat is read-only and says so in the join text.
        assertEquals("已经退出活动", ((TextView) chat.findViewById(R.id.join_forum_text)).getText().toString());
    }

    @Test
    public void shareTheGroupThroughWeChat() throws Exception {
        Group g = group("周末爬山");
        startApp(g.memberPhone);
        ForumInfoActivity info = openInfo(openFromList(g));

        // The info screen's badge menu item opens the share dialog.
        shadowOf(info).clickMenuItem(R.id.item_badge_1);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(texts(share.getWindow().getDecorView()).contains("分享召集令, 让小伙伴们赶紧加入吧!"));
        share.getWindow().getDecorView().findViewById(R.id.share1).performClick();
        // The first share target closes the dialog at once. WXEntryActivity then toasts its answer
        // and finishes itself.
        assertFalse(share.isShowing());
        WXEntryActivity answer = next(WXEntryActivity.class);
        assertEquals("发送成功", latestToast());
        assertTrue(answer.isFinishing());
    }

    @Test
    public void theChatConnectionLogsInReconnectsAndReportsALoginElsewhere() throws Exception {
        String phone = newPhone();
        User me = user(phone, "小美");
        User friend = user(newPhone(), "阿强");
        XMPPConnection other = chatClient(friend);
        MainActivity main = startApp(phone);
        // The home screen's connection status shows connected once the chat login is done.
        waitUntil("shown connected", () -> visibleTexts(main).contains("已连接"));
        sendDirect(other, friend, me, "你好");
        // The direct message reaching the database proves the app is logged in to chat.
        waitUntil("logged in: the direct message", () -> direct(friend).size() == 1);

        // The network goes, the link drops; the network returns and the app logs in again.
        network(false);
        linkDrops();
        waitUntil("shown not connected", () -> visibleTexts(main).contains("未连接"));
        sendDirect(other, friend, me, "还在吗");
        Thread.sleep(2000);
        idleFor(2000);
        // While the network is down the message is not stored. After 2 s of real time and 2 s of
        // scheduler time there is still only one.
        assertEquals(1, direct(friend).size());
        network(true);
        waitUntil("shown connected again", () -> visibleTexts(main).contains("已连接"));
        // With the network back the app logs in again, and the message sent while it was away then
        // arrives.
        waitUntil("back on: the kept message", () -> direct(friend).size() == 2);

        // The same user logs in on another phone.
        chatClient(me);
        // A second login with the same uid makes AppCache report conflict 1, followed by the
        // offline dialog.
        waitUntil("the conflict", () -> AppCache.instance().getConflict() == 1);
        waitUntil("the offline dialog", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                        .contains(main.getString(R.string.hint_offline)));
    }

    @Test
    public void aNetworkDropWhileTheLinkStaysUpStillLetsALaterDropReconnect() throws Exception {
        String phone = newPhone();
        User me = user(phone, "小美");
        User friend = user(newPhone(), "阿强");
        XMPPConnection other = chatClient(friend);
        MainActivity main = startApp(phone);
        waitUntil("shown connected", () -> visibleTexts(main).contains("已连接"));

        // The network goes and comes back before the link notices; later the link drops.
        network(false);
        // The network goes and returns before the link notices. The later drop must still lead to
        // a reconnect, shown by the message arriving.
        network(true);
        linkDrops();
        waitUntil("shown not connected", () -> visibleTexts(main).contains("未连接"));
        sendDirect(other, friend, me, "还在吗");
        waitUntil("reconnected: the message", () -> direct(friend).size() == 1);
    }

    @Test
    public void twoUsersExchangeADirectAndAGroupMessage() throws Exception {
        Group g = group("周末爬山");
        XMPPConnection owner = chatClient(g.owner);
        PacketCollector inbox = inbox(owner);
        startApp(g.memberPhone);
        // The cached group is needed below to build the ChatGroup of the app's own group message.
        waitUntil("the group known", () -> AppCache.instance().getForumById(g.id) != null);

        sendDirect(owner, g.owner, g.member, "私聊你好");
        waitUntil("the direct message", () -> direct(g.owner).size() == 1);
        assertEquals("私聊你好", direct(g.owner).get(0).getContent());
        ChatMessage answer = ChatMessage.instance(MessageType.CHAT, MessageContentType.TEXT);
        answer.setToUser(new ChatUser(g.owner));
        answer.setContent("收到");
        // IMCore.sendMessage sends without any screen; the owner's inbox shows it as a CHAT
        // message from the member.
        IMCore.getInstance().sendMessage(answer);
        ChatMessage got = received(inbox, MessageContentType.TEXT);
        assertEquals(MessageType.CHAT, got.getMessageType());
        assertEquals("收到", got.getContent());
        assertEquals(g.member.getUid(), got.getFromUser().getUid());

        sendToGroup(owner, g.owner, g, "群里好", 1);
        waitUntil("the group message", () -> "群里好".equals(history(g).get(0).getContent()));
        ChatMessage toGroup = ChatMessage.instance(MessageType.GROUP_CHAT, MessageContentType.TEXT);
        // The group message goes to an empty ChatUser, as send does for the clients, with the
        // group taken from the cache.
        toGroup.setToUser(new ChatUser());
        toGroup.setChatGroup(new ChatGroup(AppCache.instance().getForumById(g.id)));
        toGroup.setContent("群里收到");
        IMCore.getInstance().sendMessage(toGroup);
        ChatMessage fanned = received(inbox, MessageContentType.TEXT);
        assertEquals(MessageType.GROUP_CHAT, fanned.getMessageType());
        assertEquals("群里收到", fanned.getContent());
        // The app's own group message must be stored with SEND_SUCCESSFUL once sending has
        // finished.
        waitUntil("stored as sent", () -> history(g).stream().anyMatch(m -> "群里收到".equals(m.getContent())
                && ((ChatMessage) m).getSendStatus() == MessageSendStatus.SEND_SUCCESSFUL));
    }

    /** The phone's media store, as far as Android asks it when a camera is given a file to write: it scans the file. */
    public static final class MediaScanner extends DeviceProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Whatever the method name, the answer holds the given path as a file URI under
            // EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
    }

    // ---- the people and their groups on the server ----

    /** Owner and member made on the server; the owner published a text activity and let the member in. */
    private static Group group(String title) {
        // The title goes into the form unencoded, so it must not contain & or =. The group id is
        // that of the first forum in the reply.
        Group g = people();
        g.id = Utils.parse(post("postforum", "mid=" + g.owner.getUid() + "&title=" + title + "&pushTo=-1"),
                ForumList.class).first().getId();
        // Joining needs the id, so it runs only after the post has answered.
        join(g);
        return g;
    }

    /** The same with a voice activity (its speech uploaded). */
    private static Group voiceGroup() throws Exception {
        Group g = people();
        // The voice group is posted as a multipart form with a 2048-byte speech file and a
        // duration of 4.
        g.id = Utils.parse(multipart("postforum", g.owner, new String[][] {{"speechDuration", "4"}, {"pushTo", "-1"}},
                "speech.amr", new byte[2048]), ForumList.class).first().getId();
        join(g);
        return g;
    }

    private static Group people() {
        // Owner and member each get their own phone and are registered with the names the tests
        // look for in rows and prompts.
        Group g = new Group();
        g.ownerPhone = newPhone();
        g.owner = user(g.ownerPhone, "阿强");
        g.memberPhone = newPhone();
        g.member = user(g.memberPhone, "小美");
        return g;
    }

    private static void join(Group g) {
        // The member applies and the owner accepts, which makes the server put the member's join
        // prompt into the group chat.
        post("joinforum", "mid=" + g.member.getUid() + "&id=" + g.id);
        post("joinaccept", "mid=" + g.owner.getUid() + "&id=" + g.id + "&uid=" + g.member.getUid());
    }

    /** A registered user with a name and an avatar, as a finished profile has. */
    private static User user(String phone, String name) {
        User u = setAvatar(registerUser(phone, PWD, name));
        // The name is also set on the returned User, so callers can read it without another
        // request.
        u.setName(name);
        return u;
    }

    /** The group as the user's app would get it from the server. */
    private static Forum forumAs(User u, String id) {
        // The first entry of the reply's data is the group.
        return forumReply(u, id).getData().get(0);
    }

    private static ForumList forumReply(User u, String id) {
        // Returns the whole reply, so a test can check its code as well as its data.
        return Utils.parse(post("foruminfo", "mid=" + u.getUid() + "&id=" + id + "&mtime=0"), ForumList.class);
    }

    /** A chat file uploaded by the user as the app uploads one (for a group). */
    private static MessageFile upload(User u, String forumId, String name, byte[] bytes) throws Exception {
        // The first file of the reply carries the server file name and the thumbnail name that
        // image and voice messages need.
        return Utils.parse(multipart("filemessage", u, new String[][] {{"id", forumId}}, name, bytes), FileList.class)
                .first();
    }

    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A blank bitmap of the given size compressed at quality 90; only its size matters to the
        // tests.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }

    private static void assertSize(int width, int height, byte[] jpeg) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the bounds are decoded. The check compares "W x H" strings so a failure shows both
        // sizes at once.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o);
        assertEquals(width + "x" + height, o.outWidth + "x" + o.outHeight);
    }

    // ---- the other people's chat clients ----

    /** A Smack 3.2.1 client logged in to the stub chat server as this user. */
    private XMPPConnection chatClient(User u) throws Exception {
        // A plain connection with SASL and TLS off, so login is by the uid and the MD5 of PWD with
        // the resource "test".
        ConnectionConfiguration config = new ConnectionConfiguration("im.example", 5222, "im.example");
        config.setSASLAuthenticationEnabled(false);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection c = new XMPPConnection(config);
        c.connect();
        // The collector is made before login so that messages the server hands over at login, such
        // as an earlier join prompt, are caught.
        inboxes.put(c, c.createPacketCollector(new MessageTypeFilter(Message.Type.chat)));
        c.login(u.getUid(), ToolHelper.md5(PWD), "test");
        // Recorded so endRun logs this client out.
        clients.add(c);
        return c;
    }

    /** The chat messages the client got since it logged in. */
    private PacketCollector inbox(XMPPConnection c) {
        return inboxes.get(c);
    }

    /** A message of the app's own format from this user to the group. */
    private static ChatMessage groupMessage(User from, Group g, MessageContentType type, String content, int second) {
        ChatMessage m = ChatMessage.instance(MessageType.GROUP_CHAT, type);
        // Only the id is set on the group, parsed from a one-field JSON.
        m.setChatGroup(Utils.parse("{\"id\":\"" + g.id + "\"}", ChatGroup.class));
        m.setFromUser(new ChatUser(from));
        m.setToUser(new ChatUser());
        m.setContent(content);
        // Send time in seconds plus the caller's offset. In the history test, messages 1 to 12 get
        // now+1 to now+12, so their order follows the counter.
        m.setSendTime(System.currentTimeMillis() / 1000 + second);
        return m;
    }

    private static void sendToGroup(XMPPConnection c, User from, Group g, String text, int second) {
        send(c, groupMessage(from, g, MessageContentType.TEXT, text, second));
    }

    /** Sent as the app sends it: one stanza to the empty user's JID, fanned out by the server. */
    private static void send(XMPPConnection c, ChatMessage m) {
        // toMessage builds the stanza, addressed to the JID of the receiver's uid, which is the
        // empty user's for group messages.
        Message stanza = m.toMessage();
        stanza.setTo(JidUtils.buildJid(m.getToUser().getUid()));
        c.sendPacket(stanza);
    }

    private static void sendDirect(XMPPConnection c, User from, User to, String text) {
        ChatMessage m = ChatMessage.instance(MessageType.CHAT, MessageContentType.TEXT);
        m.setFromUser(new ChatUser(from));
        m.setToUser(new ChatUser(to));
        m.setContent(text);
        // No offset: a direct message is stamped with the current second.
        m.setSendTime(System.currentTimeMillis() / 1000);
        send(c, m);
    }

    /** The next chat message of this kind the client got (prompts and others are passed over). */
    private static ChatMessage received(PacketCollector inbox, MessageContentType type) {
        // A one-element array lets the lambda keep its result across waitUntil's polls.
        final ChatMessage[] got = new ChatMessage[1];
        waitUntil("a " + type + " message", () -> {
            // Each poll takes packets off the collector until one matches. Non-matching packets
            // are dropped, so a later call cannot see a prompt an earlier call passed over.
            for (Packet p; got[0] == null && (p = inbox.pollResult()) != null; ) {
                XMessage m = XMessage.instance((Message) p);
                // Stanzas XMessage.instance returns null for, and other content types, are
                // skipped.
                if (m != null && m.getMessageContentType() == type) {
                    got[0] = (ChatMessage) m;
                }
            }
            return got[0] != null;
        });
        return got[0];
    }

    // ---- the app ----

    /** The app started from its launcher, logged in as this user, on its home screen, chat connected. */
    private MainActivity startApp(String phone) {
        // The login is stored before the launcher starts, so the splash goes past the guide to the
        // home screen.
        loginApp(phone, PWD);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        launch(LoadingScreenActivity.class, launcher);
        // The wait peeks, so next(MainActivity.class) still finds the start and checks its class.
        waitUntil("the home screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MainActivity main = next(MainActivity.class);
        // The chat service is started only once the home screen is up, and is kept for endRun.
        service = startServices(IMCoreService.class);
        return main;
    }

    /** Taps the group's row in the home screen's group list; returns the chat screen it opens. */
    private static GroupChatActivity openFromList(Group g) {
        MainActivity main = null;
        // Every MainActivity in the list overwrites the one before, so the last one found is used.
        for (Activity a : activities()) {
            if (a instanceof MainActivity) {
                main = (MainActivity) a;
            }
        }
        MainActivity home = main;
        // The home screen's group list fills after it opens, so the row is awaited.
        waitUntil("the group in the list", () -> rowOf(home, g) >= 0);
        ListView forums = (ListView) home.findViewById(R.id.forum_list);
        // rowOf is computed again for the click rather than reused from the wait.
        shadowOf(forums).performItemClick(rowOf(home, g));
        return next(GroupChatActivity.class);
    }

    private static List<Activity> activities() {
        // SysApplication's private activity list, read by reflection.
        return ReflectionHelpers.getField(SysApplication.getInstance(), "mActivityList");
    }

    private static int rowOf(MainActivity main, Group g) {
        ListView list = (ListView) main.findViewById(R.id.forum_list);
        // Only ForumEntry items are compared by group id; -1 means the group is not listed.
        for (int k = 0; k < list.getCount(); k++) {
            Object item = list.getItemAtPosition(k);
            if (item instanceof ForumEntry && ((ForumEntry) item).getForum().getId().equals(g.id)) {
                return k;
            }
        }
        return -1;
    }

    /** The chat's menu button opens the group info. */
    private static ForumInfoActivity openInfo(GroupChatActivity chat) {
        // The same badge menu item that opens sharing from the info screen opens the info screen
        // from the chat.
        shadowOf(chat).clickMenuItem(R.id.item_badge_1);
        return next(ForumInfoActivity.class);
    }

    private static ListView list(GroupChatActivity chat) {
        return (ListView) chat.findViewById(R.id.chat_list);
    }

    /** The chat row at this position as the list draws it. */
    private static View row(GroupChatActivity chat, int position) {
        ListView list = list(chat);
        // getView with no convertView builds a new row each call. A row is therefore a snapshot
        // that may not be the on-screen child and does not follow later list changes, so waits
        // re-read last(chat).
        return list.getAdapter().getView(position, null, list);
    }

    private static View last(GroupChatActivity chat) {
        // The last position is count minus one; last(chat) is called on lists that already hold
        // the join prompt.
        return row(chat, list(chat).getAdapter().getCount() - 1);
    }

    private static String text(View row) {
        TextView text = (TextView) row.findViewById(R.id.message_etv_msgtext);
        // Null when the row has no message text view, so callers compare with the expected text on
        // the left.
        return text == null ? null : text.getText().toString();
    }

    /** How many emoticons the row's text shows as pictures. */
    private static int pictures(View row) {
        CharSequence text = ((TextView) row.findViewById(R.id.message_etv_msgtext)).getText();
        // Plain text that is not Spanned has no image spans and counts 0.
        return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length : 0;
    }

    private static boolean failed(View row) {
        // A failed send is shown by the row's fail mark being VISIBLE.
        return row.findViewById(R.id.message_send_fail).getVisibility() == View.VISIBLE;
    }

    private static void say(GroupChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_textditor_eet_editer)).setText(text);
        chat.findViewById(R.id.chat_textditor_btn_send).performClick();
        // say returns only once the text is in the last row, so the caller's next step can act on
        // that row.
        waitUntil("shown: " + text, () -> text.equals(text(last(chat))));
    }

    /** The plus bar's item with this title; returns the screen it asked for. */
    private static ShadowActivity.IntentForResult plus(GroupChatActivity chat, int title) {
        chat.findViewById(R.id.chat_textditor_ib_plus).performClick();
        GridView items = (GridView) chat.findViewById(R.id.gridView);
        for (int k = 0; k < items.getAdapter().getCount(); k++) {
            View item = items.getAdapter().getView(k, null, items);
            if (texts(item).contains(chat.getString(title))) {
                // Every item whose texts include the title is clicked, found by building each cell
                // from the adapter.
                shadowOf((AdapterView<?>) items).performItemClick(k);
            }
        }
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        // The item must have started an activity for result; a null here means the title matched
        // nothing.
        assertNotNull(asked);
        // The same start is also taken from the application's queue, so a later next(...) or
        // STARTED-style wait only sees later screens.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return asked;
    }

    /** A long press on the message; returns the actions offered. */
    private static List<String> longPress(View row) {
        row.findViewById(R.id.message_layout_messagecontainer).performLongClick();
        // The offered actions are read from the latest popup's content, in layout order.
        return texts(popup().getContentView());
    }

    private static PopupWindow popup() {
        // The application's latest popup window, which longPress and the member cards both open.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        view.performClick();
    }

    private static View find(View view, String text) {
        // Depth-first, the first TextView whose whole text equals the given text wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) {
                View found = find(((ViewGroup) view).getChildAt(k), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts a person sees in this view, in layout order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A view that is not VISIBLE hides its whole subtree. Empty texts are skipped.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(k)));
                }
            }
        }
        return texts;
    }

    private static List<String> listOf(String... texts) {
        return java.util.Arrays.asList(texts);
    }

    /** A finger drags down over the view by dy pixels and lets go. */
    private static void drag(View view, int dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The finger starts at the horizontal middle, a third of the way down the view.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        // Each step is action, milliseconds after the down, and pixels moved. For dy=300: down at
        // 0 ms, moves to +150 at 100 ms and +300 at 200 ms, up at 400 ms.
        float[][] path = {{MotionEvent.ACTION_DOWN, 0, 0}, {MotionEvent.ACTION_MOVE, 100, dy / 2f},
                {MotionEvent.ACTION_MOVE, 200, dy}, {MotionEvent.ACTION_UP, 400, dy}};
        for (float[] p : path) {
            // obtain takes down time, event time, action, x, y and meta state; every event shares
            // the same down time.
            MotionEvent event = MotionEvent.obtain(t, t + (long) p[1], (int) p[0], x, y + p[2], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // One second of scheduler time lets the list's reaction to the release run before the
        // caller checks it.
        idleFor(1000);
    }

    /** What the phone's microphone writes into the file the app records to. */
    private static File recorded(GroupChatActivity chat, int bytes) throws Exception {
        // The recorder exists only after the talk button's down event. Its output path comes from
        // the Robolectric shadow, and the written length is what the upload check later sees.
        File file = new File(shadowOf(chat.mSoundMeter.getRecorder()).getOutputPath());
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    /** Time passes while the finger stays down, on the wall clock and the phone's. */
    private static void hold(long millis) throws InterruptedException {
        // Both clocks advance by the same amount, so the hold has the same length on either one.
        Thread.sleep(millis);
        idleFor(millis);
    }

    private static int unread(Group g) {
        // Counts the group's unread group-chat rows in the message database.
        return MessageDBOperator.getInstance().getUnReadChatMsgCountByChatWith(g.id, MessageType.GROUP_CHAT);
    }

    /** The group's stored messages, newest first. */
    private static List<XMessage> history(Group g) {
        // Offset 0 and a limit of 100; a longer history would be cut off.
        return MessageDBOperator.getInstance().getChatMsgByChatWith(g.id, MessageType.GROUP_CHAT, 0, 100);
    }

    /** The stored direct messages with this user, newest first. */
    private static List<XMessage> direct(User with) {
        // Direct messages are filed under the other user's uid.
        return MessageDBOperator.getInstance().getChatMsgByChatWith(with.getUid(), MessageType.CHAT, 0, 100);
    }

    private static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification posted so far, from the shadow NotificationManager.
        return shadowOf(nm).getAllNotifications();
    }

    private static Notification waitForNotification() {
        waitUntil("a notification", () -> !notifications().isEmpty());
        // The first notification posted, once there is one.
        return notifications().get(0);
    }

    /**
     * The chat link breaks under the app (its socket closes), a second after the last change: the
     * service's delayed connect of its start command has run and the bar's 已连接 has had its second.
     */
    private static void linkDrops() throws Exception {
        // Waiting one second on both clocks first lets the service's delayed connect run and the
        // bar's connected text have its second.
        Thread.sleep(1000);
        idleFor(1000);
        ((Socket) ReflectionHelpers.getField(XmppConnectionManager.getInstance().getConnection(), "socket")).close();
    }

    /** The phone's network goes or comes back, and Android tells the app. */
    private static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the phone has no connection; when up, it is a connected
        // Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(up ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
        // The broadcast tells the app's receivers about the change, and 100 ms of idle time
        // delivers it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(100);
    }
}
