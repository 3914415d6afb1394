/*
 * Runs the app's main screen, which switches between a map of nearby friends and a list of forum
 * entries (chat or apply), with a Douban event list revealed beneath that list. On the map,
 * friends from a location request are put into parallel marker and user lists by addMarkers.
 * resetMarks then groups the on-screen ones into pooled cluster overlays, scheduled through
 * mMapHandler whenever data arrives or the camera stops. On the list, rows can be swiped or
 * long-pressed for deletion, and pulling down the empty list slides it away to Douban events that
 * load a page at a time by category. The record button forwards its touches in window coordinates
 * to onTouchEvent, which steps mRecorderFlag between idle and recording and starts, stops or
 * cancels by where the finger lifts. onCreate builds views, bar, contact watching, listeners and
 * push in that order; the map is built on the first switch to map mode, and EventBus labels drive
 * list, badge, city and conflict updates.
 */
package com.dalvinix.groupchat.activity;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.baidu.mobstat.StatService;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.dalvinix.alert.AlertDialogBuilder;
import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.model.common.Meta;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.im.ChatGroup;
import com.dalvinix.core.model.im.SystemApplyMessage;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.InvokeKeys;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.adapter.DoubanCategoryAdapter;
import com.dalvinix.groupchat.adapter.DoubanEventAdapter;
import com.dalvinix.groupchat.adapter.ForumListAdapter;
import com.dalvinix.groupchat.api.AParserCallback;
import com.dalvinix.groupchat.api.DoubanApi;
import com.dalvinix.groupchat.api.LocationApi;
import com.dalvinix.groupchat.async.ContactNetworkManager;
import com.dalvinix.groupchat.audio.AudioPlayer;
import com.dalvinix.groupchat.db.ContactDBOperator;
import com.dalvinix.groupchat.db.DoubanEventDBOperator;
import com.dalvinix.groupchat.db.ForumDBOperator;
import com.dalvinix.groupchat.db.MessageDBOperator;
import com.dalvinix.groupchat.im.service.IMCoreService;
import com.dalvinix.groupchat.model.ConnectionStateEvent;
import com.dalvinix.groupchat.model.ForumEntry;
import com.dalvinix.groupchat.model.LabeledCount;
import com.dalvinix.groupchat.model.MainOverlay;
import com.dalvinix.groupchat.model.ForumRelationType;
import com.dalvinix.groupchat.model.OperateType;
import com.dalvinix.groupchat.model.douban.DayType;
import com.dalvinix.groupchat.model.douban.DoubanEvent;
import com.dalvinix.groupchat.model.douban.DoubanEventCategory;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.util.DateUtils;
import com.dalvinix.groupchat.util.LoadingDialog;
import com.dalvinix.groupchat.util.Logger;
import com.dalvinix.groupchat.util.NetworkChecker;
import com.dalvinix.groupchat.util.ToastUtils;
import com.dalvinix.groupchat.view.ActionBar;
import com.dalvinix.groupchat.view.ActionBar.OnActionClickListener;
import com.dalvinix.groupchat.view.OnOperateListener;
import com.dalvinix.groupchat.view.PullListView;
import com.dalvinix.groupchat.view.PullMode;
import com.dalvinix.groupchat.view.avatar.GroupHeadView;
import com.dalvinix.groupchat.view.soundview.DiffusionRecorderStateLayout;
import com.dalvinix.groupchat.view.soundview.RoundProgressLayout;
import com.dalvinix.groupchat.view.soundview.SoundRecordLayout;
import com.dalvinix.groupchat.view.swipe.SwipeMenu;
import com.dalvinix.groupchat.view.swipe.SwipeMenuCreator;
import com.dalvinix.groupchat.view.swipe.SwipeMenuItem;
import com.dalvinix.groupchat.view.swipe.SwipeMenuListView;
import com.dalvinix.groupchat.window.CardPopupWindow;
import com.dalvinix.groupchat.window.ForumMessagePage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    /**
     * Page size for Douban requests: page n asks for offset n × 15, so page 2 starts at 30, and a
     * reply with fewer than 15 events is taken as the last page.
     */
    private static final int COUNT_IN_PAGE = 15;
    User mAppUser;
    /**
     * Rebuilds the map clusters on message 0, but only when isUpdateFriends is set. Callers remove
     * any pending message 0 before sending, so a burst of updates runs resetMarks once. The flag
     * is checked and cleared while holding the handler's own lock.
     */
    Handler mMapHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            synchronized (this) {
                if (isUpdateFriends) {
                    resetMarks();
                    isUpdateFriends = false;
                }
            }
        }
    };
    ActionBar mActionBar;
    ForumListAdapter mForumAdapter;
    SwipeMenuListView mListView;
    PullListView mDoubanEventListView;
    DoubanEventAdapter mEventAdapter;
    private DoubanCategoryAdapter mCategoryAdapter;
    int mDoubanPage;
    View mRefreshView, mRefreshProgress;
    MapView mMapView;
    boolean mIsMapInit;
    List<OperateType> mOperateTypes;
    /**
     * Category of the Douban list being shown; replies for any other category are dropped in
     * getDoubanData, so switching category while a request runs does not mix lists.
     */
    DoubanEventCategory mDoubanEventCategory = DoubanEventCategory.全部;
    List<DoubanEvent> mDoubanEvents = new ArrayList<DoubanEvent>();
    PopupWindow mPopGridWindow = null;
    private RelativeLayout mTranslateLayout;
    private ImageView mListShadow;
    /**
     * Animates the pull-down in steps: each message moves the views to msg.what pixels, then sends
     * a copy with 10 more after 5 ms until the value reaches 110 dp in pixels. At density 2 the
     * limit is 220, so a start of 55 runs 55, 65 … 215, 225 and stops, passing the limit by up to
     * 9. A copy is sent because the handled message is recycled once dispatch returns.
     */
    Handler mTranslateHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            translateList(msg.what);
            if (msg.what < ToolHelper.dpToPx(mContext, 110)) {
                msg.what = msg.what + 10;
                this.sendMessageDelayed(Message.obtain(msg), 5);
            }
        }
    };
    /**
     * Redraws the forum list on the system's date-change broadcast. It is registered in initEvents
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver mDateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_DATE_CHANGED)) {
                mForumAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * True shows the map layout with the message icon, false the forum list with the location
     * icon; see switchActionButtonMode. A tap on the record button flips it and stores it through
     * putLaunchMode.
     */
    boolean mLayoutMode = true;
    OnOperateListener mOnOperateListener = new OnOperateListener() {
        @Override
        public void onSetRankIconVisible(int forumType, boolean visibility) {
            AppCache.instance().changeTypeRankVisibility(forumType, visibility);
        }

        @Override
        public void onOperate(com.dalvinix.groupchat.model.MessageAction messageAction, Object param) {
            // Only DELETE of a forum entry is handled; the row animation runs when the delete
            // succeeded.
            if (messageAction == com.dalvinix.groupchat.model.MessageAction.DELETE && param instanceof ForumEntry
                    && deleteItemMessage((ForumEntry) param)) {
                // getOperatingItemView may give null; deleteItemAnim then only refreshes the
                // adapter.
                deleteItemAnim(mListView.getOperatingItemView());
            }
        }
    };

    /**
     * 联系人监听handler
     */
    Handler mContactChangeHandler = new Handler() {
        // Runs 5 s after a contact-provider change. Nothing happens while a contact initialization
        // is in progress; the sync itself sends only the added and removed numbers.
        @Override
        public void handleMessage(android.os.Message msg) {
            Logger.logDebug(null, "联系人变动消息  " + msg.obj);
            if (NetworkChecker.isNetworkAvailable(mContext)) {
                if (!AppCache.CONTACT_INITIALIZING) {
                    // The observer is removed before the sync starts, so provider writes made
                    // during the sync queue no further messages from it.
                    mContext.getContentResolver().unregisterContentObserver(mContactContentObserver);
                    ContactNetworkManager.newInstance(new ContactUpdateUser(MainActivity.this)).processContactData();
                }
            } else {
                ToastUtils.showToastResId(R.string.net_none);
            }
        }
    };
    /**
     * 联系人数据更新监听
     */
    ContentObserver mContactContentObserver = new ContentObserver(mContactChangeHandler) {
        @Override
        public void onChange(boolean selfChange) {
            Logger.logDebug(null, "联系人变动消息  " + selfChange);
            if (!selfChange) {
                // Self-caused changes are ignored; any other change schedules the handler 5000 ms
                // later with what 1 and a text label as obj, which the handler only logs.
                mContactChangeHandler.sendMessageDelayed(Message.obtain(mContactChangeHandler, 1, "联系人数据更新"), 5000);
            }
        }
    };
    private AMap aMap;
    private RelativeLayout mBottomLayer;
    private Bundle mSavedInstanceState;
    private SoundRecordLayout mSoundRecordLayout;
    private DiffusionRecorderStateLayout mRecorderStateLayout;
    /*
     标识录音键的状态变动，便于状态切换
     1为初始状态，即还没有开始录音
     2为从1到开始录音状态的过程
     */
    private int mRecorderFlag = 1;
    /*
     记得上一次点击返回键的时间
     */
    private long mLastClickBack;
    private TextView mHideText;
    View mHideSwitch;
    private AnimationSet mAnimationSet;
    View mMoveProgress;
    private View mEarthView;
    private LatLng mLatLng;
    private String mCityCode;
    /**
     * Set before a recluster is requested and cleared by mMapHandler once resetMarks has run; a
     * message arriving with the flag clear does nothing.
     */
    boolean isUpdateFriends;
    /**
     * Whether the contact sync had completed when initContactInfo ran; the friend map loads and
     * refreshes only when it is true.
     */
    boolean isSyncContact;
    /**
     * Decides whether pressing the record button starts a recording. onResume derives it from the
     * stored publish time, and each ACTION_DOWN on the button replaces it with getTodayPublish.
     */
    private boolean mPublishPermission;
    private View mMapLayout;
    private ImageView mEmptyView;
    View mPopMask;
    /**
     * Pool of cluster overlays kept across resetMarks calls. Entries are reused by position and a
     * new one is added only when every pooled overlay is already in use, so the list never
     * shrinks.
     */
    private ArrayList<MainOverlay> mMarkerClusters = new ArrayList<MainOverlay>();
    /**
     * Parallel to userList: entry i here is the marker of userList entry i, which lets a marker
     * click find its user by index. Both are rebuilt together in addMarkers.
     */
    private ArrayList<MarkerOptions> markerOptionsList = new ArrayList<MarkerOptions>();
    private List<User> userList;

    /**
     * 在地图上刷朋友
     */
    final void addMarkers(List<User> users) {
        // Shows the busy indicator while clustering and restores the refresh button that a refresh
        // click hid.
        mMoveProgress.setVisibility(View.VISIBLE);
        mRefreshProgress.setVisibility(View.GONE);
        mRefreshView.setVisibility(View.VISIBLE);
        // Existing overlays are detached before the new users are laid out; resetMarks then takes
        // them from the pool again.
        for (MainOverlay mo : mMarkerClusters) {
            mo.detach();
        }
        // With a known location the current user is put first, with gps written as longitude then
        // latitude to match the parsing below: latitude 30.5, longitude 120.2 becomes
        // "120.2,30.5". The passed list is changed in place.
        if (mLatLng != null) {
            User curUser = AppCache.instance().getCurUser();
            curUser.setGps(new StringBuilder().append(mLatLng.longitude).append(",").append(mLatLng.latitude).toString());
            users.add(0, curUser);
        }
        markerOptionsList.clear();
        userList = new ArrayList<User>();
        for (int i = 0; i < users.size(); i++) {
            // Users with an empty or zero gps are skipped, and so are values without a comma; a
            // non-numeric part makes parseDouble throw.
            if (!ToolHelper.isZeroOrEmpty(users.get(i).getGps())) {
                String[] loca = users.get(i).getGps().split(",");
                if (loca.length > 1) {
                    double latitude = Double.parseDouble(loca[1]);
                    double longitude = Double.parseDouble(loca[0]);
                    LatLng latLng = new LatLng(latitude, longitude);
                    // The title number is the index in users, so skipped users leave gaps in it.
                    MarkerOptions op = new MarkerOptions().position(latLng).title("Marker" + i);
                    markerOptionsList.add(op);
                    userList.add(users.get(i));
                }

            }
        }
        // Replaces any pending recluster with an immediate one.
        isUpdateFriends = true;
        mMapHandler.removeMessages(0);
        mMapHandler.sendEmptyMessage(0);
    }

    /**
     * 删除列表单个项目的项
     */
    final void deleteItemAnim(View view) {
        // Without a row view there is nothing to animate, so the data is only refreshed.
        if (view == null) {
            mForumAdapter.notifyDataSetChanged();
            return;
        }
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        final int originalHeight = view.getHeight();
        // Shrinks the row from its measured height to 0 over 500 ms by rewriting its layout height
        // on each frame.
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 0).setDuration(500);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the adapter drops the row the height is put back, since the list reuses
                // row views and a reused view would otherwise stay at height 0.
                mForumAdapter.notifyDataSetChanged();
                lp.height = originalHeight;
                view.setLayoutParams(lp);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(lp);
            }
        });
    }

    /**
     * 删除列表项
     */
    final boolean deleteItemMessage(ForumEntry forumEntry) {
        // Deletion is refused when the join time is set, falls on today, and the forum is
        // still valid. Join time is in seconds, so it is multiplied by 1000 for the millisecond
        // check: 1,700,000,000 s becomes 1,700,000,000,000 ms.
        boolean delSuccess = false;
        if (forumEntry.getForum().getJoinTime() != null && !DateUtils.isNotToday(forumEntry.getForum().getJoinTime() * 1000)
                && !ToolHelper.isForumInvalid(forumEntry.getForum())) {
            // The toast calls the activity published when the forum owner's uid equals the app
            // user's, otherwise joined.
            ToastUtils.showToast("今天" + (forumEntry.getForum().getUser().getUid().equals(mAppUser.getUid()) ? "发布" : "参与") + "的活动不可删除");
        } else {
            switch (forumEntry.getType()) {
                case CHAT:
                    // For a chat relation, the group's chat and apply messages are removed only
                    // once the relation row is gone.
                    delSuccess = ForumDBOperator.getInstance().deleteChatRelation(forumEntry.getForum().getId(), false);
                    if (delSuccess) {
                        MessageDBOperator.getInstance().delChatMsgByGroup(forumEntry.getForum().getId());
                        MessageDBOperator.getInstance().delApplyMsgByGroupId(forumEntry.getForum().getId());
                    }
                    break;
                case APPLY:
                    delSuccess = ForumDBOperator.getInstance().deleteApplyRelation(forumEntry.getForum().getId(), true);
                    break;
                // Other relation types delete nothing, so delSuccess stays false and the failure
                // toast shows.
                default:
            }
            if (!delSuccess) {
                ToastUtils.showToast("删除失败");
            }
        }
        return delSuccess;
    }

    /**
     * Converts dp to pixels with the display density and truncates: 3 dp at density 2.5 is 7.5,
     * returned as 7.
     */
    final int dp2px(int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    /**
     * 根据分类解析豆瓣活动
     */
    final void getDoubanData(final DoubanEventCategory category, final int page) {
        CityInfo cityInfo = AppCache.instance().getCityInfo();
        // Falls back to a fixed city id when no city is cached or its id is empty.
        String cityId = cityInfo == null || TextUtils.isEmpty(cityInfo.getId()) ? "118254" : cityInfo.getId();
        if (NetworkChecker.isNetworkAvailable(mContext)) {
            // Asks for this week's events of the category, starting at page × COUNT_IN_PAGE.
            DoubanApi.getInstance().listEvents(cityId, DayType.week, category, page * COUNT_IN_PAGE, new AParserCallback<List<DoubanEvent>>() {
                @Override
                public void onRequestStart() {
                    // The full loading state shows only for the category still selected and while
                    // the list is empty; otherwise the list keeps its rows.
                    if (category == mDoubanEventCategory && mEventAdapter.getCount() == 0) {
                        mDoubanEventListView.onRequestStart();
                    }
                }

                @Override
                public void onFinish(List<DoubanEvent> result) {
                    Logger.logDebug(null, "getDoubanData  onFinish  " + result);
                    // A null result, or one for a category no longer selected, changes nothing.
                    if (result != null && category == mDoubanEventCategory) {
                        if (page == 0) {
                            // A fresh first page turns bottom loading back on, in case an earlier
                            // short page had limited the list to pull-down.
                            mDoubanEventListView.setMode(PullMode.BOTH);
                        }
                        if (page == 0) {
                            // The first page replaces both the cache and the shown list; later
                            // pages are added to both.
                            DoubanEventDBOperator.getInstance().clearCacheEvents();
                            DoubanEventDBOperator.getInstance().setCacheEvents(result);
                            mEventAdapter.setList(result);
                        } else {
                            DoubanEventDBOperator.getInstance().setCacheEvents(result);
                            mEventAdapter.appendList(result);
                        }
                        // The refresh or load ends; a full page may have more after it.
                        mDoubanPage = page + 1;
                        // Example: 15 events on page 0 set mDoubanPage to 1 and keep more loading;
                        // 7 events mark the end and leave only pull-down refresh.
                        mDoubanEventListView.setHasMore(result.size() >= COUNT_IN_PAGE);
                        if (result.size() < COUNT_IN_PAGE) {
                            mDoubanEventListView.setMode(PullMode.ONLY_HEADER);
                        }
                    }
                }

                @Override
                public void onError(Meta meta) {
                    if (category == mDoubanEventCategory) {
                        // An error on the first load of an empty list shows the full error state;
                        // any other failure marks only the footer load as failed.
                        if (page == 0 && mEventAdapter.getCount() == 0) {
                            mDoubanEventListView.onRequestError();
                        } else {
                            mDoubanEventListView.onLoadError();
                        }
                    }
                    ToastUtils.showToast(meta.getMsg());
                }
            });
        } else {
            // Offline, the pending load is ended so the list does not stay in its loading state.
            ToastUtils.showToast("未连接网络");
            mDoubanEventListView.onLoadComplete();
        }
    }

    /**
     * Marks every bis event message read when the intent carries the bis-event update action; null
     * intents and other actions are ignored.
     */
    private void handNoticeBisEvents(Intent intent) {
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            if (intent.getAction().equals("android.intent.action.BISEVENT_MESSAGE_UPDATE_ACTION")) {
                MessageDBOperator.getInstance().readAllBisEventMsg();
            }
        }
    }

    /**
     * Watches phone numbers in the contacts provider, not descendant URIs, and starts a full
     * contact sync at once when the stored sync is incomplete. isSyncContact is read here once,
     * before initEvents, which needs it to decide whether the map loads friends.
     */
    private void initContactInfo() {
        mContext.getContentResolver().registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                false, mContactContentObserver);
        isSyncContact = ContactDBOperator.getInstance().isSyncComplete();
        System.out.println("initContactInfo  " + isSyncContact);
        if (!isSyncContact) {
            ContactNetworkManager.newInstance(new ContactUpdateUser(MainActivity.this)).processContactData();
        }
    }

    /**
     * Shows the full-screen mask and a new category grid popup under the action bar; the adapter
     * is made once and reused. Clicking the mask collapses the bar's category state, hides the
     * mask and dismisses the popup, and other code closes the popup by calling performClick on the
     * mask.
     */
    final void initDoubanCategoryPopWindow() {
        mPopMask.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        mPopMask.setLayoutParams(params);
        mPopMask.setBackgroundColor(getResources().getColor(R.color.mask_pop_color));
        if (mCategoryAdapter == null) {
            mCategoryAdapter = new DoubanCategoryAdapter(mContext);
        }
        View cateView = LayoutInflater.from(mContext).inflate(R.layout.douban_event_category_popup_layout, null);
        GridView categoryGrid = (GridView) (cateView.findViewById(R.id.category_gridView));
        categoryGrid.setAdapter(mCategoryAdapter);
        mPopGridWindow = new PopupWindow(cateView);
        mPopGridWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        mPopGridWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        mActionBar.setCategoryExpanded(true);

        mPopGridWindow.setAnimationStyle(R.style.douban_category_anim_style);
        // The popup's top sits at 1.5 times the bar height less 3 dp: a 96 px bar at density 2
        // gives 96 + 48 − 6 = 138 px.
        mPopGridWindow.showAtLocation(mActionBar, Gravity.NO_GRAVITY, 0, mActionBar.getHeight() + (mActionBar.getHeight() / 2) - dp2px(3));
        mPopMask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActionBar.setCategoryExpanded(false);
                mPopMask.setVisibility(View.GONE);
                mPopGridWindow.dismiss();
            }
        });
    }

    private void initDoubanEventList() {
        // Cached events are shown first, so the list has content before any request returns.
        mDoubanEvents = DoubanEventDBOperator.getInstance().getNormalCacheEvents();
        mDoubanEventListView = (PullListView) findViewById(R.id.douban_event_list);
        mEventAdapter = new DoubanEventAdapter(mContext, mDoubanEvents);
        mDoubanEventListView.setMode(PullMode.BOTH);
        mDoubanEventListView.setAdapter(mEventAdapter);
        mDoubanEventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DoubanEvent event = mEventAdapter.getEvent(position);
                Intent intent = new Intent(mContext, DoubanEventInfoActivity.class);
                intent.putExtra(InvokeKeys.IntentKeys.EXTRA_KEY_DOUBAN_EVENT, Utils.json(event));
                // The scale-up transition starts from the tapped row; ActivityOptions and
                // startActivity with options need API 16, so older devices start plainly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ActivityOptions activityOptions = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(),
                            view.getHeight());
                    startActivity(intent, activityOptions.toBundle());
                } else {
                    startActivity(intent);
                }

            }
        });
        // The footer loads the next page, whose index getDoubanData advanced after the last
        // success.
        mDoubanEventListView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {

            @Override
            public void onBottomClick(PullMode pullMode) {
                getDoubanData(mDoubanEventCategory, mDoubanPage);
            }
        });

        mDoubanEventListView.setOnPullDownListener(new PullListView.OnPullDownListener() {

            @Override
            public void onRefresh() {
                // Pull-down always restarts from page 0, which replaces cache and list on success.
                mDoubanPage = 0;
                getDoubanData(mDoubanEventCategory, mDoubanPage);
            }
        });

        // Refreshes by itself when online and either nothing is cached or a city is known.
        if ((mDoubanEvents.size() == 0 || AppCache.instance().getCityInfo() != null)
                && NetworkChecker.isNetworkAvailable(mContext)) {
            mDoubanEventListView.delayedRefresh();
        }

    }

    /**
     * Reads gps as longitude,latitude, stores it in mLatLng and moves the camera there at zoom 12.
     * Without a value mLatLng keeps what it held, null at first, which makes resetMarks return
     * early, and the camera only zooms by 12 levels from its current zoom.
     */
    private void initGps() {
        String gps = AppCache.instance().getGps();
        if (gps != null && gps.contains(",")) {
            String[] loc = gps.split(",");
            double latitude = Double.parseDouble(loc[1]);
            double longitude = Double.parseDouble(loc[0]);
            mLatLng = new LatLng(latitude, longitude);
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 12));
        } else {
            aMap.animateCamera(CameraUpdateFactory.zoomBy(12));
        }
    }

    private void initPush() {
        // Push debug logging is turned off, the device registers under the current user's uid as
        // account, and the push service is started directly.
        XGPushConfig.enableDebug(this, false);
        Context context = getApplicationContext();
        XGPushManager.registerPush(context, AppCache.instance().getCurUser().getUid());
        Intent service = new Intent(context, XGPushService.class);
        startService(service);
    }

    private void initSwipe() {
        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Each row gets one red delete item 60 dp wide, so the clicked index is not
                // checked below.
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.RED));
                deleteItem.setWidth(ToolHelper.dpToPx(getApplicationContext(), 60));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mListView.setMenuCreator(creator);

        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index, View view) {
                // The row shrinks only after the entry was removed from the database; otherwise
                // the click reports false.
                boolean delSuccess = deleteItemMessage((ForumEntry) mForumAdapter.getItem(position));
                if (delSuccess) {
                    deleteItemAnim(view);
                    return true;
                } else {
                    return false;
                }
            }
        });
        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                // The menu opens as soon as a swipe starts rather than following the finger.
                mListView.smoothOpenMenu(position);
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts the drag-hint header, so the row is read through the list.
                ForumEntry entry = (ForumEntry) parent.getItemAtPosition(position);
                if (entry.getType() == ForumRelationType.APPLY) {
                    // A group applied to and not joined yet opens as its card, where the
                    // application can be withdrawn.
                    ForumMessagePage page = new ForumMessagePage(mContext);
                    CardPopupWindow card = new CardPopupWindow(mContext);
                    card.addCard(page);
                    page.loadForum(entry.getForum());
                    card.show(MainActivity.this);
                    return;
                }
                // Other rows open the group chat, passing the forum as JSON under the "group" key.
                Intent intent = new Intent(MainActivity.this, GroupChatActivity.class);
                intent.putExtra("group", Utils.json(new ChatGroup(entry.getForum())));
                startActivity(intent);
            }
        });

        mListView.setCloseInterpolator(new BounceInterpolator());

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press also opens the delete menu; returning true keeps it from also
                // counting as a click.
                mListView.smoothOpenMenu(position);
                return true;
            }
        });
    }

    /**
     * 重置地图上的标志
     */
    final synchronized void resetMarks() {
        // Nothing is drawn without the user's own location or a map view; the data stays for a
        // later call.
        if (mLatLng == null || mMapView == null)
            return;
        // 存放所有的Marker集合
        // Marker集合，避免Marker重叠
        List<MainOverlay> reMarkerList = new ArrayList<MainOverlay>();
        // Greedy clustering over visible markers in list order: a marker inside the bounds of one
        // or more clusters made so far joins the nearest by straight-line distance, and any other
        // marker starts a cluster centered on itself. Order decides the result, so the current
        // user, put first by addMarkers, starts the first cluster whenever it is on screen.
        for (int i = 0; i < markerOptionsList.size(); i++) {
            MarkerOptions markerOption = markerOptionsList.get(i);
            ///将经纬度转换成屏幕坐标点。
            Point point = aMap.getProjection().toScreenLocation(
                    markerOption.getPosition());
            // Only points strictly inside the map view count; a point on the edge, with x or y
            // equal to 0, is left out.
            if (point.x > 0 && point.y > 0 && point.x < mMapView.getWidth() && point.y < mMapView.getHeight()) {
                float minDistance = Float.MAX_VALUE;
                MainOverlay currentMarker = null;
                //isCluster标识这个点是否在某个聚集点范围内，若在多个范围内则选择距离最近的一个
                boolean isCluster = false;
                //每次取地图可视范围内的一个点
                //判断这个点是否在MarkerCluster范围内
                for (MainOverlay sm : reMarkerList) {
                    if (sm.getBounds().contains(markerOption.getPosition())) {
                        isCluster = true;
                        //在sm聚集点范围内
                        //选择距离最近一个
                        float tempDis = AMapUtils.calculateLineDistance(sm.getPosition(),
                                markerOption.getPosition());
                        if (tempDis < minDistance) {
                            minDistance = tempDis;
                            currentMarker = sm;
                        }
                    }
                }
                if (isCluster) {
                    //添加该点到最近的聚集点
                    currentMarker.addUser(markerOption, userList.get(i));
                } else {
                    //该点在所有聚集点范围之外，以该点为中心创建一个聚集点
                    MainOverlay sm;
                    // reMarkerList.size() is also the next free slot in the pool: with 3 pooled
                    // overlays and 3 clusters made, a fourth overlay is created; with 2 made, pool
                    // entry 2 is reused.
                    if (mMarkerClusters.size() == reMarkerList.size()) {
                        sm = new MainOverlay(mContext, aMap);
                        mMarkerClusters.add(sm);
                    } else {
                        sm = mMarkerClusters.get(reMarkerList.size());
                    }
                    // The cluster radius is 50 scaled by mDensity, 100 at density 2.
                    sm.reset(userList.get(i), markerOption, (int) (50 * mDensity));
                    reMarkerList.add(sm);
                }
            }
        }
        //显示至地图
        aMap.clear();
        // The map was just cleared, so only this pass's clusters are redrawn and pooled overlays
        // left unused stay off the map.
        for (MainOverlay sm : reMarkerList) {
            sm.refresh();
        }

        // Hides the busy indicator that addMarkers and camera moves show.
        mMoveProgress.setVisibility(View.GONE);
    }

    /**
     * Shows the apply alert at most once, sharing its once flag with the new-apply event, and only
     * for the latest unread apply message whose group is still in the cache. Confirming opens that
     * group's chat.
     */
    private void showApply() {
        if (AppCache.instance().isApplyAlertOnce()) {
            return;
        }
        SystemApplyMessage applyMessage = MessageDBOperator.getInstance().getLastUnReadApplyMessage();
        if (applyMessage == null) {
            return;
        }
        String forumId = applyMessage.getChatGroup().getId();
        if (forumId == null || AppCache.instance().getForumById(forumId) == null) {
            return;
        }
        // The flag is set before the dialog shows, so a dismissed alert does not come back.
        AppCache.instance().setApplyAlertOnce(true);
        new AlertDialogBuilder(mContext).setTitle("提示").setMessage("有朋友报名了你的活动，快去加Ta进来吧").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(MainActivity.this, GroupChatActivity.class);
                intent.putExtra("group", Utils.json(new ChatGroup(AppCache.instance().getForumById(forumId))));
                startActivity(intent);
            }
        }).show();
    }

    private void showDoubanEventList() {
        // Builds the Douban list on first use only; later calls do nothing.
        if (mEventAdapter == null || mDoubanEventListView == null) {
            initDoubanEventList();
        }
    }

    /**
     * Starts the IM service only when the stored conflict code is NORMAL.
     */
    private void startCoreService() {
        if (AppCache.instance().getConflict() == AppCache.NORMAL) {
            startService(new Intent(mContext, IMCoreService.class));
        }
    }

    /**
     * 改变mActionBar的按钮状态
     */
    final void switchActionButtonMode(boolean layoutMode) {
        // Douban list touch is turned off whenever the categories are not expanded.
        if (!mActionBar.isCategoryExpanded() && mDoubanEventListView != null) {
            mDoubanEventListView.setTouchEnabled(false);
        }
        if (layoutMode) {
            // Map mode puts the unread count on the bar and builds the map views the first time
            // only.
            int unreadCount = MessageDBOperator.getInstance().getmTotalUnReadMsgNum();
            if (unreadCount > 0) {
                mActionBar.setUnreadCount(unreadCount);
                mActionBar.setUnreadVisible(true);
            } else {
                mActionBar.setUnreadVisible(false);
            }
            mActionBar.setIcon(R.drawable.ic_actionbar_message);
            if (!mIsMapInit) {
                initMapViews();
                mIsMapInit = true;
            }
            mMapLayout.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mActionBar.setUnreadVisible(false);
            mActionBar.setIcon(R.drawable.ic_actionbar_location);
            // mMapLayout is assigned in initMapViews, so it is touched only after the map was
            // built.
            if (mIsMapInit) {
                mMapLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Moves the shadow, forum list and, when shown, the empty view down by y pixels, fades the
     * Douban list in and turns the earth view by y degrees.
     */
    private void translateList(float y) {
        mListShadow.setTranslationY(y);
        if (mEmptyView.getVisibility() == View.VISIBLE) {
            mEmptyView.setTranslationY(y);
        }
        mListView.setTranslationY(y);
        float ratio = y / ToolHelper.dpToPx(mContext, 110);
        // Alpha rises with the square of the progress toward 110 dp: 0.1 at y = 0, 0.325 halfway
        // and 1 at the end; values past the end are capped at 1.
        float alpha = (float) (ratio * ratio * 0.9) + 0.1f;
        mDoubanEventListView.setAlpha(alpha > 1 ? 1 : alpha);
        mEarthView.setRotation(y);
    }

    private void translateList(final boolean toDouban) {
        // Slides the translate layout by its own height over 400 ms, down to reveal the Douban
        // list, or back to 0 together with the forum list and a visible empty view.
        mDoubanEventListView.setAlpha(1);
        float currentTrans = mTranslateLayout.getHeight();
        AnimatorSet as = new AnimatorSet();
        if (toDouban) {
            // Statistics timing for the Douban view starts when it opens and ends when it closes,
            // under the same event id.
            StatService.onEventStart(mContext, "10001", "duration");
            as.playTogether(ObjectAnimator.ofFloat(mTranslateLayout, "translationY",
                    0, currentTrans));
            as.setDuration(400).start();
        } else {
            StatService.onEventEnd(mContext, "10001", "duration");
            if (mEmptyView.getVisibility() == View.VISIBLE) {
                as.playTogether(ObjectAnimator.ofFloat(mEmptyView, "translationY",
                        currentTrans, 0));
            }
            as.playTogether(ObjectAnimator.ofFloat(mTranslateLayout, "translationY",
                    currentTrans, 0));
            as.playTogether(ObjectAnimator.ofFloat(mListView, "translationY",
                    currentTrans, 0));
            as.setDuration(400).start();
        }
        as.setInterpolator(new AccelerateDecelerateInterpolator());
        as.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Both views get the same flag so they switch together: the bar's category and the
                // Douban list's touch follow where the list went.
                mActionBar.onTranslateFinished(toDouban);
                mDoubanEventListView.onTranslateFinished(toDouban);
                if (!toDouban) {
                    mListView.setVisibility(View.VISIBLE);
                    mListView.setTouchEnabled(true);
                    // Posts a LabeledCount with the Douban message label on the default bus once
                    // the forum list is back.
                    EventBus.getDefault().post(new LabeledCount(InvokeKeys.INTENT_ACTION.DOUBAN_MESSAGE_ACTION));
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
    }

    final void updateFriend() {
        // A city code of "0" is taken as a failed location and stops the request.
        if (AppCache.instance().getCityCode().equals("0")) {
            ToastUtils.showToast("获取定位信息失败");
            return;
        }
        if (NetworkChecker.isNetworkAvailable(mContext)) {
            // The request sends fixed friend and type values with the current city code and gps.
            RequestMap params = new RequestMap();
            params.put("friend", "4");
            params.put("type", "0");
            params.put("cityCode", AppCache.instance().getCityCode());
            params.put("gps", AppCache.instance().getGps());
            LocationApi.getInstance().getGpsUsers(params, new AParserCallback<List<User>>() {
                @Override
                public void onRequestStart() {

                }

                @Override
                public void onFinish(List<User> data) {
                    // A null list leaves the markers unchanged.
                    if (data == null)
                        return;
                    addMarkers(data);
                }

                @Override
                public void onError(Meta meta) {
                    // The refresh button comes back so the user can try again.
                    mRefreshProgress.setVisibility(View.GONE);
                    mRefreshView.setVisibility(View.VISIBLE);
                    ToastUtils.showToast("刷新失败");
                }
            });
        } else {
            ToastUtils.showToastResId(R.string.net_none);
        }
    }

    /**
     * 改变HideSwitch的状态
     *
     * @param isCovered true显示“蒙面”，否则"露脸"
     */
    final void updateHideStatus(boolean isCovered) {
        // The animation is built once and reused: the label fades from 1 to 0 while rising half
        // its parent's height over 1000 ms, and fill-after keeps it hidden at the end.
        mHideText.setText(isCovered ? "蒙面" : "露脸");
        if (mAnimationSet == null) {
            mAnimationSet = new AnimationSet(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0);
            alphaAnimation.setDuration(1000);
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, -0.5f);
            translateAnimation.setDuration(1000);
            mAnimationSet.addAnimation(alphaAnimation);
            mAnimationSet.addAnimation(translateAnimation);
            mAnimationSet.setFillAfter(true);
        }
        mHideText.setVisibility(View.VISIBLE);
        mHideText.startAnimation(mAnimationSet);
        // Pool entry 0 holds the first cluster of the last resetMarks, which holds the current
        // user when that user was on screen; it is asked to update its user.
        if (mMarkerClusters.size() > 0) {
            mMarkerClusters.get(0).updateUser();
        }
    }

    private void updateNoContact() {
        // The alert shows once, only when loading contacts failed and the user has no phonebook
        // entries; the flag is stored right after showing.
        if (ContactDBOperator.getInstance().getLoadResult() == Boolean.FALSE &&
                AppCache.instance().getCurUser().getPhonebookCount() == 0 &&
                !AppCache.instance().isNoContactOnce()) {
            new AlertDialogBuilder(mContext).setTitle("提示").setMessage("未同步通讯录\n" +
                    "请检查是否在“360”、“猎豹”等手机助手中开启了“传说”的通讯录权限").show();
            AppCache.instance().setNoContactOnce(true);
        }
    }

    @Override
    protected void initActionBar() {
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setOnLeftClickListener(new OnActionClickListener() {

            @Override
            public void onClick(View view) {
                // Left opens friends with a scale-up from the button on API 16 and up.
                Intent intent = new Intent(MainActivity.this, FriendsActivity.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ActivityOptions activityOptions = ActivityOptions.makeScaleUpAnimation(view, 0,
                            0, view.getWidth(), view.getHeight());
                    startActivity(intent, activityOptions.toBundle());
                } else {
                    startActivity(intent);
                }
            }
        });
        mActionBar.setOnRightClickListener(new OnActionClickListener() {

            @Override
            public void onClick(View view) {
                ActivityOptions activityOptions = null;
                Intent intent = null;
                // Right opens the home guide for a minor user, otherwise user settings marked as
                // opened from here.
                if (AppCache.instance().getCurUser().safeGetMinorBoolean()) {
                    intent = new Intent(MainActivity.this, HomeGuideActivity.class);
                } else {
                    intent = new Intent(MainActivity.this, UserSetActivity.class);
                    intent.putExtra(InvokeKeys.IntentKeys.EXTRA_KEY_COME_FROM_MAIN, true);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    activityOptions = ActivityOptions.makeScaleUpAnimation(view, 0,
                            0, view.getWidth(), view.getHeight());
                    startActivity(intent, activityOptions.toBundle());
                } else {
                    startActivity(intent);
                }
            }
        });
        mActionBar.setOnMessageClickListener(new OnActionClickListener() {
            @Override
            public void onClick(View view) {
                // The message screen opens only when there are unread messages.
                if (MessageDBOperator.getInstance().getmTotalUnReadMsgNum() != 0) {
                    ActivityOptions activityOptions = null;
                    Intent intent = new Intent(MainActivity.this, MessageActivity.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        activityOptions = ActivityOptions.makeScaleUpAnimation(view, 0,
                                0, view.getWidth(), view.getHeight());
                        startActivity(intent, activityOptions.toBundle());
                    } else {
                        startActivity(intent);
                    }
                }
            }
        });
        mActionBar.setOnLocationClickListener(new OnActionClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // In map mode the location button opens the shake screen. In list mode it expands
                // the Douban categories only while that list accepts touch, and the popup also
                // needs portrait as the requested orientation.
                if (mLayoutMode) {
                    ToastUtils.showShortToast("摇一摇发现周边用户");
                    intent = new Intent(MainActivity.this, ShakeActivity.class);
                    startActivity(intent);
                } else {
                    if (mDoubanEventListView.isTouchEnabled()) {
                        mActionBar.setCategoryExpanded(true);
                        showDoubanEventList();
                        int orientation = getRequestedOrientation();
                        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            initDoubanCategoryPopWindow();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initEvents() {
        // An empty forum list always starts in map mode; otherwise the stored launch mode is used.
        mAppUser = AppCache.instance().getCurUser();
        mForumAdapter = new ForumListAdapter(mContext);
        if (mForumAdapter.getCount() == 0) {
            mLayoutMode = true;
        } else {
            mLayoutMode = AppCache.instance().getLaunchMode();
        }
        mListView.setEmptyView(mEmptyView);
        mListView.setAdapter(mForumAdapter);
        mSoundRecordLayout.getRecordButton().setOnTouchListener(new ImageView.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are consumed while the list is off or the user is a minor. Otherwise parents
                // are asked not to intercept them, so a drag cannot be taken over by the list, and the
                // button's own handling follows, so a tap ends in the click listener set on release.
                if (!mListView.isTouchEnabled()) {
                    return true;
                }
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (mAppUser.isMinor()) {
                    ToastUtils.showToast("未认证用户不能录制语音传说");
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The tap listener is removed on press so a press that turns into a
                        // recording does not also switch layouts; it is set again on release.
                        mSoundRecordLayout.getRecordButton().setOnClickListener(null);
                        mBottomLayer.setVisibility(View.INVISIBLE);
                        // Publish permission is read again on every press, before the touch
                        // reaches onTouchEvent, which uses it.
                        mPublishPermission = AppCache.instance().getTodayPublish();
                        mRecorderStateLayout.showRecordLayer(true);
                        forwardTouch(v, event);
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release that publishes the recording is not also a tap.
                        if (forwardTouch(v, event)) {
                            return true;
                        }
                        mSoundRecordLayout.getRecordButton().setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mLayoutMode = !mLayoutMode;
                                AppCache.instance().putLaunchMode(mLayoutMode);
                                switchActionButtonMode(mLayoutMode);
                            }
                        });
                        break;
                    case MotionEvent.ACTION_MOVE:
                        forwardTouch(v, event);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        mListView.setOnTouchListener(new View.OnTouchListener() {
            // Touch state kept across events and across gestures: the down position and the
            // current shift of the list.
            float touchY;
            float translateY;
            float rotationY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!mListView.isTouchEnabled()) {
                    return true;
                }
                if (mRecorderStateLayout.isRecordLayerVisible()) {
                    return true;
                }
                // The pull-down gesture works only while the empty view shows, that is with no
                // forum entries; otherwise the list scrolls normally.
                if (mEmptyView.getVisibility() != View.VISIBLE) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchY = event.getY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if ((event.getY() - touchY) > 0) {
                            // Only downward drags beyond 110 dp move the list, at 0.6 of the
                            // finger: at density 2, a 320 px drag is 100 px past 220 and shifts
                            // the list by 60.
                            float moveDistance = event.getY() - touchY - ToolHelper.dpToPx(mContext, 110);
                            translateY = moveDistance > 0 ? moveDistance * 0.6f : 0;
                            translateList(translateY);
                        }
                        // The move is consumed only while the list is shifted.
                        return translateY > 0;
                    case MotionEvent.ACTION_UP:
                        // On release the popup opens only when the translation is past 110 dp. The
                        // step animation then starts at 0.9 × that excess and the list slides away to
                        // show Douban. Otherwise control falls through to default and the method
                        // returns false.
                        translateY = translateY - ToolHelper.dpToPx(mContext, 110);
                        // At density 2 the shift must pass 220 px, so the finger must travel more
                        // than about 587 px; a shift of 250 leaves 30, and the step animation
                        // starts at 27.
                        if (translateY > 0) {
                            initDoubanCategoryPopWindow();
                            mTranslateHandler.sendEmptyMessage((int) ((float) (0.9 * translateY)));
                            mListView.setTouchEnabled(false);
                            translateList(true);
                            return true;
                        }
                    default:
                        return false;
                }
            }
        });
        mSoundRecordLayout.refreshBisBadge(true);
        initSwipe();
        // Registration is what lets the onEventMainThread methods receive bus events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        showDoubanEventList();
        // The starting layout is applied once every view and listener exists.
        switchActionButtonMode(mLayoutMode);
        registerReceiver(mDateChangeReceiver, new IntentFilter(Intent.ACTION_DATE_CHANGED));
        // The upgrade check runs at start only when the upgrade mark is set.
        if (AppCache.instance().getUpgradeMark()) {
            checkAppUpgrade();
        }
    }

    /**
     * Built once, on the first switch to map mode. Wires the refresh button and the camera and
     * marker listeners, centers the map, turns off rotate and tilt gestures and the zoom and
     * location buttons, and loads friends when contacts are synced.
     */
    protected void initMapViews() {
        mMapLayout = findViewById(R.id.mapLayout);
        mHideText = (TextView) findViewById(R.id.hideText);
        mHideSwitch = findViewById(R.id.hideSwitch);

        mRefreshView = findViewById(R.id.refresh);
        mRefreshView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Refresh works only with a completed contact sync; it swaps the button for a
                // progress view until the reply arrives.
                if (isSyncContact) {
                    mRefreshProgress.setVisibility(View.VISIBLE);
                    mRefreshView.setVisibility(View.GONE);
                    updateFriend();
                }
            }
        });
        mHideSwitch.setSelected(AppCache.instance().getCurUser().isFaceCovered());
        mMoveProgress = findViewById(R.id.move_progress);
        mRefreshProgress = findViewById(R.id.refresh_progress);
        aMap = mMapView.getMap();
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // The busy view shows while the camera moves.
                mMoveProgress.setVisibility(View.VISIBLE);
                mRefreshProgress.setVisibility(View.GONE);
                mRefreshView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // When the camera stops, a recluster is scheduled 100 ms later, replacing any
                // pending one, so quick successive moves recluster once.
                isUpdateFriends = true;
                mMapHandler.removeMessages(0);
                mMapHandler.sendEmptyMessageDelayed(0, 100);
            }
        });
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(final Marker marker) {
                // The list view's tag holds the marker whose info window is open, or null.
                int index = markerOptionsList.indexOf(marker.getOptions());
                if (index != -1) {
                    // Own marker: opens user settings when no info window is recorded, otherwise
                    // hides this marker's info window.
                    if (userList.get(index).getUid().equals(mAppUser.getUid())) {
                        if (mListView.getTag() == null) {
                            Intent intent = new Intent(MainActivity.this, UserSetActivity.class);
                            startActivity(intent);
                        } else {
                            marker.hideInfoWindow();
                        }
                    } else {
                        // Another user's marker: closes the recorded window, opens this one and
                        // records it; tapping the recorded marker again does nothing.
                        if (marker != mListView.getTag()) {
                            if (mListView.getTag() != null) {
                                ((Marker) mListView.getTag()).hideInfoWindow();
                            }
                            marker.showInfoWindow();
                            mListView.setTag(marker);
                        }
                    }
                } else {
                    // A marker not found in markerOptionsList closes its window only if it is the
                    // recorded one, clearing the record.
                    if (marker == mListView.getTag()) {
                        marker.hideInfoWindow();
                        mListView.setTag(null);
                    }
                }

                // Returning true marks the click as handled by this listener.
                return true;
            }
        });
        // initGps needs aMap, assigned above.
        initGps();
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);

        mHideSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minors, and users whose anti id is zero or empty, cannot switch.
                if (AppCache.instance().getCurUser().isMinor()) {
                    ToastUtils.showShortToast("未认证用户不能设置蒙面状态");
                } else {
                    if (ToolHelper.isZeroOrEmpty(AppCache.instance().getCurUser().getAntiId())) {
                        ToastUtils.showShortToast("蒙面密码不能为空");
                        return;
                    }
                    // The switch flips at once and stays disabled until the reply; an error flips
                    // it back and enables it again.
                    boolean selected = !mHideSwitch.isSelected();
                    mHideSwitch.setEnabled(false);
                    mHideSwitch.setSelected(selected);
                    updateHideStatus(selected);
                    LocationApi.getInstance().updateAntiStatus(selected, new AParserCallback<User>() {
                        @Override
                        public void onRequestStart() {

                        }

                        @Override
                        public void onFinish(User data) {
                            mHideSwitch.setEnabled(true);
                            if (data != null) {
                                AppCache.instance().saveCurUser(data);
                                // On success the returned user is saved; turning the cover off
                                // reloads friends, turning it on only confirms with a toast.
                                if (!data.safeGetAnti()) {
                                    updateFriend();
                                } else {
                                    ToastUtils.showShortToast("设置蒙面状态成功");
                                }
                            }
                        }

                        @Override
                        public void onError(Meta meta) {
                            mHideSwitch.setEnabled(true);
                            mHideSwitch.setSelected(!mHideSwitch.isSelected());
                            ToastUtils.showToast(meta.getMsg());
                        }
                    });
                }
            }
        });
        // The first friend load runs here only if initContactInfo, earlier in onCreate, found
        // contacts synced.
        if (isSyncContact) {
            updateFriend();
        }
    }

    @Override
    protected void initViews() {
        // The map view gets the saved state in its onCreate, which its lifecycle expects before
        // use.
        setContentView(R.layout.activity_main);
        mMapView = (MapView) findViewById(R.id.mapView);
        mMapView.onCreate(mSavedInstanceState);
        mListView = (SwipeMenuListView) findViewById(R.id.forum_list);
        mBottomLayer = (RelativeLayout) findViewById(R.id.bottomLayer);
        mListShadow = (ImageView) findViewById(R.id.list_shadow);
        mTranslateLayout = (RelativeLayout) findViewById(R.id.translate_layout);


        mEmptyView = (ImageView) findViewById(android.R.id.empty);

        mPopMask = findViewById(R.id.pop_mask);
        mSoundRecordLayout = (SoundRecordLayout) findViewById(R.id.sound_record_layout);
        mRecorderStateLayout = (DiffusionRecorderStateLayout) findViewById(R.id.recorder_finish_layout);
        View dragView = LayoutInflater.from(mContext).inflate(R.layout.drag_hint_layout, null);
        // The drag hint, holding the earth view that turns during the pull, is added as a header
        // that cannot be selected.
        mListView.addHeaderView(dragView, null, false);
        mEarthView = dragView.findViewById(R.id.earth_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is kept before initViews, which passes it to the map view. The order
        // matters: views exist before the bar and listeners use them, and initContactInfo sets
        // isSyncContact before initEvents may build the map and load friends.
        mSavedInstanceState = savedInstanceState;
        initViews();
        initActionBar();
        initContactInfo();
        initEvents();
        initPush();
        // Bis event info in the message database is cleared each time the screen is created.
        MessageDBOperator.getInstance().clearBisEventInfo();
    }

    @Override
    protected void onDestroy() {
        // The map view exists from initViews on, so it is destroyed and nulled; the content
        // observer, bus, date receiver and every queued request tagged with this activity are
        // released after.
        if (mIsMapInit || mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        super.onDestroy();
        getContentResolver().unregisterContentObserver(mContactContentObserver);
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mDateChangeReceiver);
        RequestManager.getInstance().getRequestQueue().cancelAll(this);
    }

    public void onEventMainThread(ConnectionStateEvent messageEvent) {
        Logger.logDebug(null, "onConnectEvent  " + messageEvent.getCode());
        // Connection codes 0 to 3 map to bar states 0, 1, 4 and 2; other codes leave the bar
        // unchanged.
        switch (messageEvent.getCode()) {
            case 0:
                mActionBar.setConnectionState(0);
                break;
            case 1:
                mActionBar.setConnectionState(1);
                break;
            case 2:
                mActionBar.setConnectionState(4);
                break;
            case 3:
                mActionBar.setConnectionState(2);
                break;
        }
    }

    /**
     * 处理接收到的消息事件
     */
    public void onEventMainThread(LabeledCount messageEvent) {
        Logger.logDebug(null, "MainActivity  MessageEvent  " + messageEvent.getLabel() + " id " + Thread.currentThread().getId());
        if ("android.intent.action.BISEVENT_MESSAGE_UPDATE_ACTION".equals(messageEvent.getLabel())) {
            mSoundRecordLayout.refreshBisBadge(true);
        } else if ("android.intent.action.BISEVENT_MESSAGE_DEL_ACTION".equals(messageEvent.getLabel())) {
            mSoundRecordLayout.refreshBisBadge(false);
        } else if ("android.intent.action.CONTACT_LOAD_COMPLETE_ACTION".equals(messageEvent.getLabel())) {
            updateNoContact();
        } else if ("android.intent.action.GPS_CHANGED_ACTION".equals(messageEvent.getLabel())) {
            // GPS changes recenter the map only after it is built, since aMap is null before.
            if (mIsMapInit) {
                initGps();
            }
        } else if ("android.intent.action.CITY_CHANGE_CATION".equals(messageEvent.getLabel())) {
            // A city change reloads the bar's city and the Douban events, and friends when the map
            // exists and contacts are synced.
            mActionBar.refreshCity();
            mDoubanEventListView.delayedRefresh();
            ToastUtils.showShortToast("城市定位成功");

            if (mIsMapInit && isSyncContact) {
                updateFriend();
            }
        } else if ("android.intent.action.ERROR_CONFLICT".equals(messageEvent.getLabel())) {
            // A login conflict stops the IM service and shows an offline dialog; canceling it
            // closes this activity.
            stopService(new Intent(mContext, IMCoreService.class));
            LoadingDialog.showProgress(mContext, getString(R.string.hint_offline), new LoadingDialog.OnLoadingCancelListener() {
                @Override
                public void onLoadingCanceled(LoadingDialog loadingDialog) {
                    finish();
                }
            });
        } else if ("android.intent.action.APPLY_MESSAGE_NEW_ACTION".equals(messageEvent.getLabel())) {
            mForumAdapter.notifyDataSetChanged();
            // Shares the once flag with showApply, so only the first of the two paths to run shows
            // the alert.
            if (!AppCache.instance().isApplyAlertOnce()) {
                String forumId = MessageDBOperator.getInstance().getLastApplyForumId();
                if (forumId != null) {
                    AppCache.instance().setApplyAlertOnce(true);
                    new AlertDialogBuilder(mContext).setTitle("提示").setMessage("有朋友报名了你的活动，快去加Ta进来吧").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(MainActivity.this, GroupChatActivity.class);
                            intent.putExtra("group", Utils.json(new ChatGroup(AppCache.instance().getForumById(forumId))));
                            startActivity(intent);
                        }
                    }).show();
                }
            }
        } else if ("android.intent.action.MESSAGE_UPDATE_ACTION".equals(messageEvent.getLabel()) ||
                "android.intent.action.FORUM_LIST_DATA_UPDATE_ACTION".equals(messageEvent.getLabel()) ||
                "android.intent.action.APPLY_FORUM_RELATION_UPDATE_ACTION".equals(messageEvent.getLabel())) {
            // List data changes redraw the forum list and reapply the mode, which also refreshes
            // the unread badge in map mode.
            mForumAdapter.notifyDataSetChanged();
            switchActionButtonMode(mLayoutMode);
        } else if ("android.intent.action.DOUBAN_CATEGORY_CHANGE_ACTION".equals(messageEvent.getLabel())) {
            // Closes the category popup through the mask, then restarts from page 0 with the
            // category the adapter returns for the event's count.
            mPopMask.performClick();
            mDoubanPage = 0;
            mDoubanEventCategory = mCategoryAdapter.getCategory(messageEvent.getCount());
            mDoubanEventListView.scrollToTop();
            mDoubanEventListView.delayedRefresh();
        } else if ("android.intent.action.POP_MASK_ACTION".equals(messageEvent.getLabel())) {
            mPopMask.setVisibility(View.GONE);
        } else if ("android.intent.action.APP_UPGRADE_ACTION".equals(messageEvent.getLabel())) {
            checkAppUpgrade();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the record layer shows is consumed. Otherwise back first closes the category
        // popup, then collapses the categories and slides the list back, and only then exits on a
        // second press within 2000 ms: a press at 10,000 ms stores that time, and one at 11,500 ms
        // stops audio and finishes.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mRecorderStateLayout.isRecordLayerVisible()) {
                handled = true;
            } else {
                if (mPopMask.getVisibility() == View.VISIBLE) {
                    mPopMask.performClick();
                } else if (mActionBar.isCategoryExpanded()) {
                    mActionBar.setExpanded(false);
                    translateList(false);
                } else if ((SystemClock.elapsedRealtime() - mLastClickBack) < 2000) {
                    mLastClickBack = 0;
                    AudioPlayer.getInstance().stopPlayback();
                    finish();
                } else {
                    ToastUtils.showToast("再按一次退出");
                    mLastClickBack = SystemClock.elapsedRealtime();
                }
            }
        }
        return handled;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handNoticeBisEvents(intent);
    }

    @Override
    protected void onPause() {
        // The map is paused only if it was built; the shared progress and head playback are paused
        // too.
        if (mIsMapInit) {
            mMapView.onPause();
        }
        RoundProgressLayout.pause();
        GroupHeadView.pausePlayback();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The IM service is started on every resume when no conflict is stored.
        startCoreService();
        Logger.logDebug(null, "onResume publish time " + AppCache.instance().getPulbishForumTime());
        // Permission is true only when the stored publish time, in milliseconds, is not today. A
        // non-numeric value makes parseLong throw NumberFormatException.
        mPublishPermission = DateUtils.isNotToday(Long.parseLong(AppCache.instance().getPulbishForumTime()));
        if (mIsMapInit) {
            mMapView.onResume();
        }
        mSoundRecordLayout.refreshBisBadge(false);
        super.onResume();
        // The apply alert check runs last, after super.onResume.
        showApply();
    }

    /**
     * Window coordinates of the record button's top-left corner, refreshed on every onTouchEvent;
     * location is scratch space shared with forwardTouch.
     */
    int btn_rc_Y;
    int btn_rc_X = 0;
    int location[] = new int[2];

    /**
     * Hands a touch on the record button on to onTouchEvent, in window coordinates as it compares
     * them with the button's position, and returns its answer.
     */
    private boolean forwardTouch(View v, MotionEvent event) {
        MotionEvent windowEvent = MotionEvent.obtain(event);
        v.getLocationInWindow(location);
        // Example: a touch at (40, 30) on a button whose window position is (0, 1600) arrives as
        // (40, 1630).
        windowEvent.offsetLocation(location[0], location[1]);
        boolean handled = onTouchEvent(windowEvent);
        windowEvent.recycle();
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mSoundRecordLayout.getRecordButton().getLocationInWindow(location);
        btn_rc_Y = location[1];
        btn_rc_X = location[0];

        // A press starts the record flow only in state 1, when external storage exists, no
        // short-voice hint shows and the press is below and right of the button's top-left corner.
        // It then shows the layer and moves to state 2, recording only with publish permission.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mRecorderFlag == 1) {
            if (!Environment.getExternalStorageDirectory().exists()) {
                ToastUtils.showToast("No SDCard");
                return false;
            } else {
                if (mRecorderStateLayout.isVoiceShortHintShown()) {
                    return false;
                }
                if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {//判断手势按下的位置是否是语音录制按钮的范围内
                    mSoundRecordLayout.setPressedStyle(false);
                    mRecorderStateLayout.showRecordLayer(true);
                    mRecorderStateLayout.hideVoiceShortHint();
                    mRecorderStateLayout.setPublishState(mPublishPermission);
                    if (mPublishPermission) {
                        mRecorderStateLayout.startRecording();
                    }
                    mRecorderFlag = 2;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && mRecorderFlag == 2) {// 松开手势时结束或取消录音
            // Release in state 2 returns to state 1. Without permission the layer closes; with it,
            // releasing above the button's top cancels, and releasing at or below it stops and
            // returns stopRecording's result, which forwardTouch passes back.
            Logger.logDebug(null, "MotionEvent.ACTION_UP");
            mSoundRecordLayout.setPressedStyle(true);
            mRecorderFlag = 1;
            if (!mPublishPermission) {
                mRecorderStateLayout.showRecordLayer(false);
                mBottomLayer.setVisibility(View.VISIBLE);
            } else {
                if (event.getY() < btn_rc_Y) {
                    mRecorderStateLayout.cancelRecording();
                    mRecorderStateLayout.showRecordLayer(false);
                } else {
                    mRecorderFlag = 1;
                    mBottomLayer.setVisibility(View.VISIBLE);
                    return mRecorderStateLayout.stopRecording();
                }
            }
            // Without permission the daily-limit alert shows once, remembered in the cache.
            if (!mPublishPermission && !AppCache.instance().isPublishAlertOnce()) {
                AppCache.instance().setPublishAlertOnce(true);
                new AlertDialogBuilder(mContext).setTitle("提示").setMessage("每天只能发布一个活动，解散今日已有活动便可以再次发布。").setPositiveButton("知道了", null).show();
            }
        }
        // While recording is allowed, the delete hint shows whenever the finger is above the
        // button's top edge, where a release cancels.
        if (mPublishPermission && !mRecorderStateLayout.isVoiceShortHintShown()) {
            mRecorderStateLayout.setDelHintVisible(event.getY() < btn_rc_Y);
        }
        return super.onTouchEvent(event);
    }

}
