/*
 * Shows the people who applied to one forum, either as grouped map markers or as a grid, with a
 * button that switches between the two. onCreate loads the forum from the database, builds the
 * views, sets up the map, and sends a request for nearby users whose result goes to addMarkers.
 * addMarkers queues message 0 on mMapHandler, and that message runs resetMarks, which groups the
 * on-screen markers into reused ApplyOverlay objects. EventBus events and the refresh menu item
 * reload the apply list, update the unread badge, and regroup the markers. On the first open,
 * PushHandler also animates the push counter while a looping sound plays.
 */
package com.dalvinix.groupchat.activity;

import android.app.ActionBar;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.Forum;
import com.dalvinix.core.model.common.User;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.adapter.UserGridAdapter;
import com.dalvinix.groupchat.api.ForumApi;
import com.dalvinix.groupchat.api.LocationApi;
import com.dalvinix.groupchat.audio.SoundEffectPlayer;
import com.dalvinix.groupchat.db.ForumDBOperator;
import com.dalvinix.groupchat.db.MessageDBOperator;
import com.dalvinix.groupchat.model.ApplyOverlay;
import com.dalvinix.groupchat.model.LabeledCount;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.util.Logger;
import com.dalvinix.groupchat.util.NetworkChecker;
import com.dalvinix.groupchat.util.ToastUtils;
import com.dalvinix.groupchat.view.BadgeStyle;
import com.dalvinix.groupchat.view.MenuBadgeBuilder;
import com.dalvinix.groupchat.view.MenuBadgeUtil;
import com.dalvinix.groupchat.view.diffusion.MultiDiffusionAnimView;
import com.dalvinix.groupchat.window.ShareWindow;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ForumResponseActivity extends BaseActivity {
    AMap aMap;
    TextView mPushSizeText;
    Forum mForum;
    /**
     * The number shown by the push animation; PushHandler raises it step by step up to the forum's
     * push count.
     */
    int mPushNumber;
    UserGridAdapter mAdapter;
    /**
     * These stay null until onCreateOptionsMenu runs, so any code that updates the badge checks
     * mRefreshMenu first.
     */
    MenuItem mProgressMenu, mRefreshMenu;
    MultiDiffusionAnimView mMultiDiffusionAnimView;
    MapView mMapView;
    /**
     * Null while the cached GPS holds no "lng,lat" value; resetMarks does nothing while it is
     * null.
     */
    LatLng mLatLng;
    private View mMapLayout;
    private MarkerOptions mLocationOptions;
    private boolean mFirst;

    /**
     * Matches markerOptionsList index by index: entry i here is the user placed at
     * markerOptionsList entry i. resetMarks depends on this.
     */
    private List<User> userList;
    /**
     * Hides the existing overlays and rebuilds both lists from users that have a GPS value. The
     * value is "longitude,latitude", so "116.4,39.9" becomes LatLng(39.9, 116.4). Users with an
     * empty or zero GPS value, or no comma, are skipped, and a part that is not a number throws
     * NumberFormatException.
     */
    final void addMarkers(List<User> users) {
        for (ApplyOverlay overlay : mMarkerClusters) {
            overlay.suppress();
        }
        
        this.userList = new ArrayList<User>();
        markerOptionsList.clear();
        
        for (int i = 0; i < users.size(); i++) {
            if (!ToolHelper.isZeroOrEmpty(users.get(i).getGps())) {
                String[] gpsArr = users.get(i).getGps().split(",");
                if (gpsArr.length > 1) {
                    LatLng latLng = new LatLng(Double.parseDouble(gpsArr[1]),
                            Double.parseDouble(gpsArr[0]));
                    // The title uses the index in the input list, so titles can skip numbers when
                    // some users are filtered out.
                    markerOptionsList.add(new MarkerOptions().position(latLng).title("Marker" + i));
                    userList.add(users.get(i));
                }
            }
        }
        // Removes any queued regroup so that only one resetMarks runs for this new set.
        mMapHandler.removeMessages(0);
        mMapHandler.sendEmptyMessage(0);
    }

    /**
     * If the intent has no extras, mForum stays null. Most later steps use mForum without a null
     * check, so callers must pass "forumId".
     */
    private void initForumId() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            mForum = ForumDBOperator.getInstance().getForumById(getIntent().getStringExtra("forumId"));
            mFirst = getIntent().getBooleanExtra("first", false);
        }
    }

    /**
     * Reads the cached GPS in the same "lng,lat" order. With no usable value, the camera only
     * zooms in by 12 levels and mLatLng keeps its old value. Also runs again on
     * GPS_CHANGED_ACTION.
     */
    private void initGps() {
        String gps = AppCache.instance().getGps();
        if (gps == null || !gps.contains(",")) {
            aMap.animateCamera(CameraUpdateFactory.zoomBy(12));
        } else {
            String[] gpsArr = gps.split(",");
            mLatLng = new LatLng(Double.parseDouble(gpsArr[1]), Double.parseDouble(gpsArr[0]));
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 12));
        }
    }

    /**
     * The unread apply count comes from the database and is shown as the red badge. Only when sync
     * is true and the count is above 0 does it also refresh from the server. For example, a count
     * of 3 with sync true sends the request and shows "3".
     */
    private void refreshCornerMark(boolean sync) {
        int unreadCount = MessageDBOperator.getInstance().getUnReadApplyCountById(mForum.getId());
        if (unreadCount > 0 && sync) {
            updateApplyCount();
        }
        if (mRefreshMenu != null) {
            MenuBadgeUtil.updateBadge(this, mRefreshMenu, getResources().getDrawable(R.drawable.ic_actionbar_refresh), BadgeStyle.RED, String.valueOf(unreadCount));
        }
    }

    /**
     * Given a list, it marks the new applicants and saves them to the forum. Given null, it
     * reloads the forum from the database.
     */
    final void refreshListData(List<User> users) {
        if (users != null) {
            List<String> uids = new ArrayList<String>();
            for (int i = 0; i < users.size(); i++) {
                uids.add(users.get(i).getUid());
            }

            List<String> oldUids = new ArrayList<String>();
            for (int i = 0; i < mUserList.size(); i++) {
                oldUids.add(mUserList.get(i).getUid());
            }

            // uids and users share indices. If every new uid was already listed, every user gets
            // state 0. Otherwise only the newcomers get state 1 and the others keep their state.
            // For example, old [a,b] and new [a,c] set c to 1 and leave a as it was. An empty new
            // list passes containsAll and changes nothing.
            if (oldUids.containsAll(uids)) {
                for (int i = 0; i < uids.size(); i++) {
                    users.get(i).setState(0);
                }
            } else {
                for (int i = 0; i < uids.size(); i++) {
                    if (!oldUids.contains(uids.get(i))) {
                        users.get(i).setState(1);
                    }
                }
            }
            
            mForum.setApplyMembers(users);
            mForum.setApplyCount(users.size());
            mUserList.clear();
            mUserList.addAll(users);
            ForumDBOperator.getInstance().updateForumToDB(mForum);
        } else {
            mForum = ForumDBOperator.getInstance().getForumById(mForum.getId());

            if (mForum.getApplyMembers() != null) {
                // Here mUserList is replaced by the list returned from getApplyMembers instead of
                // being filled.
                mUserList = mForum.getApplyMembers();
            } else {
                mUserList.clear();
            }
        }

        mAdapter.setUsers(mUserList);
        // This label is not one of those handled in onEventMainThread, so posting it does not call
        // back into this screen's handlers.
        EventBus.getDefault().post(new LabeledCount("android.intent.action.APPLY_FORUM_RELATION_UPDATE_ACTION"));
        // In map mode this calls refreshCornerMark(true), which can send another server refresh if
        // unread apply messages remain.
        switchActionMode(mLayoutMode);
    }

    /**
     * Shows whichever is larger, the push count or the read count. With a push count of 20 and a
     * read count of 25, the label reads 25 people.
     */
    private void refreshReadSum() {
        if (mForum.getPushCount() < mForum.getReadCount()) {
            mPushSizeText.setText("已推送给" + mForum.getReadCount() + "人");
        } else {
            mPushSizeText.setText("已推送给" + (mFirst? "0" : mForum.getPushCount()) + "人");
        }
    }

    /**
     * Groups the markers that are strictly inside the map view's pixel area. Each marker joins the
     * nearest group built earlier in this pass whose bounds contain it, or else starts a new
     * group. Markers outside the view are left out of this pass.
     */
    final synchronized void resetMarks() {
        if (mLatLng ==null || mMapView == null) {
            return;
        }
        
        List<ApplyOverlay> applyOverlays = new ArrayList<ApplyOverlay>();
        List<String> applyUids = new ArrayList<String>();
        if (mForum.getApplyMembers() != null) {
            for (User user : mForum.getApplyMembers()) {
                applyUids.add(user.getUid());
            }
        }
        
        for (int i = 0; i < markerOptionsList.size(); i++) {
            MarkerOptions mk = markerOptionsList.get(i);
            Point point = aMap.getProjection().toScreenLocation(mk.getPosition());
            if (point.x > 0 && point.y > 0 && point.x < mMapView.getWidth() && point.y < mMapView.getHeight()) {
                float min = Float.MAX_VALUE;
                ApplyOverlay overlay = null;
                boolean inBounds = false;
                // Only groups created earlier in this pass are checked, so the result depends on
                // the order of markerOptionsList.
                for (ApplyOverlay apply : applyOverlays) {
                    if (apply.getBounds().contains(mk.getPosition())) {
                        inBounds = true;
                        float dis = AMapUtils.calculateLineDistance(apply.getPosition(), mk.getPosition());
                        if (dis < min) {
                            min = dis;
                            overlay = apply;
                        }
                    }
                }
                if (inBounds) {
                    // When inBounds is true, overlay is never null: the first group that contains
                    // the marker has a distance below Float.MAX_VALUE. The last argument tells
                    // whether this user is already among the forum's apply members.
                    overlay.addUser(mk, userList.get(i), applyUids.contains(userList.get(i).getUid()));
                } else {
                    // Each pass reuses pooled overlays in order. The next free one is at index
                    // applyOverlays.size(), and the pool grows only when every pooled overlay is
                    // already in use this pass.
                    if (mMarkerClusters.size() == applyOverlays.size()) {
                        overlay = new ApplyOverlay(mContext, aMap);
                        mMarkerClusters.add(overlay);
                    } else {
                        overlay = mMarkerClusters.get(applyOverlays.size());
                    }
                    
                    // The group radius is 30 dp in pixels, for example 60 px at density 2.
                    overlay.resetWith(userList.get(i), applyUids.contains(userList.get(i).getUid()), mk, (int) (30 * mDensity));
                    applyOverlays.add(overlay);
                }
            }
        }

        // clear() also removes the center marker, so it is added again, at the current position,
        // before the overlays redraw.
        aMap.clear();
        aMap.addMarker(mLocationOptions.position(mLatLng));
        
        // aMap.clear() has removed every overlay, so only the groups used in this pass are drawn
        // again.
        for (ApplyOverlay apply : applyOverlays) {
            apply.refresh();
        }
    }

    /**
     * true shows the map and refreshes the badge with a possible server request; false shows the
     * grid.
     */
    final void switchActionMode(boolean layoutMode) {
        if (layoutMode) {
            mLayoutSwitch.setBackgroundResource(R.drawable.btn_push_table_switch_bg);
            mMapLayout.setVisibility(View.VISIBLE);
            mResponseUserGridView.setVisibility(View.INVISIBLE);
            mEmptyView.setVisibility(View.INVISIBLE);
            refreshCornerMark(true);
        } else {
            mLayoutSwitch.setBackgroundResource(R.drawable.btn_push_map_switch_bg);
            mMapLayout.setVisibility(View.INVISIBLE);
            mResponseUserGridView.setVisibility(View.VISIBLE);
            // layoutMode is always false in this branch, so the empty image shows exactly when
            // mUserList is empty.
            mEmptyView.setVisibility(layoutMode || mUserList.size() != 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Marks the forum's apply messages as read in the database before asking the server for
     * members of type "0". ApplyCountRequestListener handles the reply and swaps the refresh and
     * progress items.
     */
    private void updateApplyCount() {
        MessageDBOperator.getInstance().readApplyMsgByGroupId(mForum.getId());
        RequestMap params = new RequestMap();
        params.put("id", mForum.getId());
        params.put("type", "0");
        ForumApi.getInstance().getForumMembers(params, new ApplyCountRequestListener(this));
    }

    /**
     * Without a network it shows a toast and sends no request. Otherwise it asks for GPS users
     * with the cached city code and GPS, and ForumMembersRequestListener turns the reply into
     * markers.
     */
    private void updateFriend() {
        if (NetworkChecker.isAvailable(mContext)) {
            AppCache cache = AppCache.instance();

            final RequestMap params = new RequestMap();
            params.put("friend", "5");
            params.put("type", "0");
            params.put("pushTo", String.valueOf(mForum.getPushTo()));
            params.put("cityCode", cache.getCityCode());
            params.put("gps", cache.getGps());

            LocationApi.getInstance().getGpsUsers(params, new ForumMembersRequestListener(this));

        } else {
            ToastUtils.showToastResId(R.string.net_none);
        }
    }

    /**
     * Copies the forum's stored apply members into mUserList, then calls resetMarks. A null or
     * empty member list leaves mUserList as it is.
     */
    private void uploadApplyMembers() {
        switchActionMode(mLayoutMode);
        if (mForum.getApplyMembers() != null) {
            if (!mForum.getApplyMembers().isEmpty()) {
                ArrayList<User> applyMs = new ArrayList<User>();
                for (int i = 0; i < mForum.getApplyMembers().size(); i++) {
                    applyMs.add(mForum.getApplyMembers().get(i));
                }
                mUserList.clear();
                mUserList.addAll(applyMs);
                // At startup markerOptionsList is still empty, so this only clears the map and
                // places the center marker.
                resetMarks();
            }
        }
    }

    Handler mPushHandler = new PushHandler(this);

    /**
     * true means the map layout. initEvents sets it from the stored data, and each tap of the
     * switch button flips it.
     */
    boolean mLayoutMode = true;

    @Override
    protected void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        // The mask lets these options turn the custom view on while turning the title and home
        // off.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        View view = LayoutInflater.from(mContext).inflate(R.layout.actionbar_home_layout, null);
        actionBar.setCustomView(view);
        TextView tv = (TextView) view.findViewById(android.R.id.title);
        tv.setText("等待报名");
        view.findViewById(android.R.id.home).setOnClickListener(new BackClickListener(this));
    }

    /**
     * Must run after initViews and initMapViews, because it uses the grid, the adapter and the
     * switch button that they set up. The EventBus registration here is undone in onDestroy.
     */
    @Override
    protected void initEvents() {
        EventBus.getDefault().register(this);

        mResponseUserGridView.setOnItemClickListener(new ItemClickListener(this));
        uploadApplyMembers();

        mAdapter.setUsers(mUserList);
        refreshReadSum();
        
        // A forum that already has apply members opens in grid mode, for example 2 members give
        // false. Otherwise the screen opens on the map.
        mLayoutMode = !(mForum.getApplyMembers() != null && mForum.getApplyMembers().size() > 0);
        switchActionMode(mLayoutMode);
        mLayoutSwitch.setOnClickListener(new LayoutSwitchClickListener(this));
    }

    /**
     * Sets up the map and its listeners, moves the camera to the cached location, and starts the
     * first-open effects.
     */
    protected void initMapViews(Bundle savedInstanceState) {
        mMapView = (MapView) findViewById(R.id.mapView);
        // 必须要写
        mMapView.onCreate(savedInstanceState);
        mMapLayout = findViewById(R.id.mapLayout);
        mMultiDiffusionAnimView = (MultiDiffusionAnimView) findViewById(R.id.multi_diffusion_anim);
        mMultiDiffusionAnimView.stop();

        // getMap is called only after MapView.onCreate has received the saved state.
        aMap = mMapView.getMap();

        aMap.setOnCameraChangeListener(new CameraChangeListener(this));
        aMap.setOnMarkerClickListener(new MarkerClickListener(this));

        initGps();

        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);

        // mLatLng may still be null here; resetMarks sets the position again on every redraw.
        mLocationOptions = new MarkerOptions().position(mLatLng)
                .title("Center").anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_push_location));
        
        // mFirst is cleared so the looping sound, the push counter animation and the share window
        // start only once. PushHandler fades the sound out when the counter finishes.
        if (mFirst) {
            mFirst = false;
            SoundEffectPlayer.getInstance(mContext).playLooping(mContext);
            mPushHandler.sendEmptyMessage(0);
            new ShareWindow(mContext, mForum, "分享召集令, 让小伙伴们赶紧加入吧!").show();
        }
        
        updateFriend();
    }

    private ImageView mEmptyView;
    private GridView mResponseUserGridView;

    /**
     * Sets the content view first, because every findViewById call in this class depends on it.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.fourm_response_layout);

        mPushSizeText = (TextView) findViewById(R.id.push_size);
        mEmptyView = (ImageView) findViewById(android.R.id.empty);
        mResponseUserGridView = (GridView) findViewById(R.id.grid);

        mLayoutSwitch = (ImageView) findViewById(R.id.layout_switch);

        mAdapter = new UserGridAdapter(mContext);
        mResponseUserGridView.setAdapter(mAdapter);
    }

    List<User> mUserList = new ArrayList<User>();

    /**
     * The order matters. initForumId loads mForum before anything reads it, and initViews sets the
     * layout before initMapViews looks up the map. initEvents comes last because it uses both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initForumId();
        initViews();
        initMapViews(savedInstanceState);
        initActionBar();
        initEvents();
    }

    /**
     * A pool of overlays that resetMarks reuses across passes. addMarkers hides all of them before
     * a new set of markers is placed.
     */
    private ArrayList<ApplyOverlay> mMarkerClusters = new ArrayList<ApplyOverlay>();
    private ArrayList<MarkerOptions> markerOptionsList = new ArrayList<MarkerOptions>();
    private ImageView mLayoutSwitch;
    
    /**
     * Message 0 runs resetMarks on the main thread. Senders remove pending copies first, so bursts
     * of requests lead to one regroup.
     */
    Handler mMapHandler = new MapHandler(this);

    /**
     * The refresh item gets the unread badge. mProgressMenu is fetched by id 1 and stays hidden
     * until a refresh request is running. The badge is first drawn here because mRefreshMenu was
     * null before.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.other_menu, menu);
        mRefreshMenu = menu.findItem(R.id.item_badge_1);
        new MenuBadgeBuilder().setActivity(this).setMenu(menu).setTitle("")
                .withDefaults().showAlways().build(BadgeStyle.PROGRESS, null);
        mProgressMenu = menu.findItem(1);
        mProgressMenu.setVisible(false);
        refreshCornerMark(true);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Pending regroups are removed before mMapView is set to null, and resetMarks also returns
        // early once it is null.
        mMapHandler.removeCallbacksAndMessages(null);
        mMapView.onDestroy();
        mMapView = null;
        ForumDBOperator.getInstance().updateForumToDB(mForum);
        SoundEffectPlayer.getInstance(mContext).stop();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers these on the main thread. Labels that are null or not handled here are
     * ignored.
     */
    public void onEventMainThread(LabeledCount messageEvent) {
        Logger.logDebug(null, "ForumResponseActivity messageEvent  " + messageEvent.getLabel());
        if (messageEvent.getLabel() == null) {
            return;
        }
        if ("android.intent.action.FORUM_RECEIPT_MESSAGE_RECEIVE_ACTION".equals(messageEvent.getLabel())) {
            refreshReadSum();
        } else if ("android.intent.action.APPLY_MESSAGE_UPDATE_ACTION".equals(messageEvent.getLabel())) {
            // Passing false only updates the badge and never sends a server request; the list is
            // then reloaded from the database and the markers regrouped.
            refreshCornerMark(false);
            refreshListData(null);
            resetMarks();
        } else if ("android.intent.action.APPLY_MESSAGE_NEW_ACTION".equals(messageEvent.getLabel())) {
            // In map mode the badge is drawn with no count and the list is reloaded from the
            // database. In grid mode only the badge count changes.
            if (mLayoutMode) {
                MenuBadgeUtil.updateBadge(this, mRefreshMenu, getResources().getDrawable(R.drawable.ic_actionbar_refresh), BadgeStyle.RED, null);
                refreshListData(null);
            } else {
                refreshCornerMark(false);
            }
            resetMarks();
            SoundEffectPlayer.getInstance(mContext).play(mContext, R.raw.new_apply);
        } else if ("android.intent.action.GPS_CHANGED_ACTION".equals(messageEvent.getLabel())) {
            initGps();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_badge_1) {
            // A tap on the refresh item fetches the apply list from the server again.
            updateApplyCount();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * MapView needs the activity's pause and resume calls passed on to it.
     */
    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

}
