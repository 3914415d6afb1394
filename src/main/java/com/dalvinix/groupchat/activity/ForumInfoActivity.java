/*
 * Shows one forum's detail screen: a sound or text header, a grid of members, admin-only applicant
 * and application rows, a message-receive switch and an exit or close button. onCreate loads the
 * Forum from the database by the "forumId" extra and sets mIsAdmin, then runs initViews,
 * initActionBar and initEvents in that order, since each later step uses the views and forum set
 * up before it. Setting toggles, kicks and quitting go to the server through ForumApi; a result
 * code of 0 updates mForum and writes it back with ForumDBOperator. mUserList is the grid's cell
 * list, rebuilt by refreshListData and read by position in the click handlers. The activity
 * listens on EventBus from initEvents until onDestroy.
 */
package com.dalvinix.groupchat.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.http.RequestManager.RequestListener;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.Forum;
import com.dalvinix.core.model.common.ForumSetting;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.User;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.adapter.ForumMemberAdapter;
import com.dalvinix.groupchat.api.ForumApi;
import com.dalvinix.groupchat.db.ForumDBOperator;
import com.dalvinix.groupchat.db.MessageDBOperator;
import com.dalvinix.groupchat.im.manager.ServerClock;
import com.dalvinix.groupchat.model.LabeledCount;
import com.dalvinix.groupchat.model.MemberEntry;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.util.ConfirmCallback;
import com.dalvinix.groupchat.util.LoadingDialog;
import com.dalvinix.groupchat.util.Logger;
import com.dalvinix.groupchat.util.NetworkUtils;
import com.dalvinix.groupchat.util.ToastUtils;
import com.dalvinix.groupchat.view.CustomGridView;
import com.dalvinix.groupchat.view.MenuBadgeUtil;
import com.dalvinix.groupchat.view.BadgeStyle;
import com.dalvinix.groupchat.view.Switch;
import com.dalvinix.groupchat.view.avatar.UserHeadView;
import com.dalvinix.groupchat.view.soundview.RoundProgressLayout;
import com.dalvinix.groupchat.window.CardPopupWindow;
import com.dalvinix.groupchat.window.ShareWindow;
import com.dalvinix.groupchat.window.UserWindow;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ForumInfoActivity extends BaseActivity implements OnClickListener {
	private TextView mApplyPeople;
	/**
	 * Forum on screen: loaded in onCreate and reloaded from the database when an apply-update
	 * event arrives; every request uses its id.
	 */
	Forum mForum;
	private Button mExitForum;
	private Switch mMessageReciverSwitch;
	private Switch mApplySwitch;
	/**
	 * Grid cells in grid order, so a grid position indexes straight into this list; real members
	 * come first, and admins also get the placeholder cells built in refreshListData.
	 */
	ArrayList<MemberEntry> mUserList = new ArrayList<MemberEntry>();
	private TextView mApplyPeopleHint;
	private CustomGridView mUserGridView;
	ForumMemberAdapter mForumUserAdapter;
	private RelativeLayout mApplyLayout;
	private RelativeLayout mApplySwitchLayout;
	/**
	 * True when the current user's uid equals the forum creator's uid; it chooses delete over quit
	 * and shows the admin-only rows.
	 */
	boolean mIsAdmin;

	private View mSoundEventView;
	private View mTextEventView;
	private View mSoundHeadLayout;
	private View mTextHeadLayout;
	private UserHeadView mHeadView;
	private TextView mTextView;
	private RoundProgressLayout mRoundProgress;

	/**
	 * True when the forum title is zero or empty; it selects the sound header over the text
	 * header.
	 */
	private boolean playEnable;

	/**
	 * A nonzero applyOn means on. The local setting and the DB copy change only after the server
	 * returns code 0. A missing ForumSetting is created so the flag can be stored.
	 */
	final void applySwitch(final int applyOn) {
		RequestMap requestMap = new RequestMap();
		requestMap.put("applyOn", String.valueOf(applyOn));
		requestMap.put("id", mForum.getId());
		ForumApi.getInstance().updateForumSetting(requestMap,
				new RequestListener() {

					@Override
					public void onRequest() {
					}

					@Override
					public void onSuccess(Object result, String url,
							int tag, Class classType) {
						JSONData JsonResult = (JSONData) result;
						if (JsonResult.getCode() == 0) {
							if (mForum.getSetting() == null) {
								ForumSetting forumSetting = new ForumSetting();
								forumSetting.setApplyOn(applyOn != 0);
								mForum.setSetting(forumSetting);
							} else {
								mForum.getSetting().setApplyOn(applyOn != 0);
							}
							ForumDBOperator.getInstance()
									.updateForumToDB(mForum);
						} else {
							ToastUtils.showToast(JsonResult.getMessage());
						}
					}

					@Override
					public void onError(String message, String url,
							int errCode) {
						ToastUtils.showShortToast(message);

					}
				});

	}

	/**
	 * An admin deletes the forum and anyone else quits it. Both paths show the pending dialog in
	 * onRequest, and both send success to processQuitResult, which dismisses it. It is only called
	 * after the confirm dialog in initEvents.
	 */
	final void exitForum() {

		if (mIsAdmin) {
			ForumApi.getInstance().deleteForum(mForum.getId(),
					new RequestListener() {

						@Override
						public void onRequest() {
							LoadingDialog.showProgress(mContext,getString(R.string.operate_pending_describe));

						}

						@Override
						public void onSuccess(Object result,
								String url, int tag, Class classType) {
							JSONData JsonResult = (JSONData) result;
							processQuitResult(JsonResult);

						}

						@Override
						public void onError(String message,
								String url, int errCode) {
							ToastUtils.showShortToast(message);
							LoadingDialog.dismissProgress();


						}
					});
		} else {
			ForumApi.getInstance().quitForum(mForum.getId(),
					new RequestListener() {

						@Override
						public void onRequest() {
							LoadingDialog.showProgress(mContext,getString(R.string.operate_pending_describe));

						}

						@Override
						public void onSuccess(Object result,
								String url, int tag, Class classType) {
                            JSONData JsonResult = (JSONData) result;
							processQuitResult(JsonResult);
						}

						@Override
						public void onError(String message,
								String url, int errCode) {
							LoadingDialog.dismissProgress();
							ToastUtils.showShortToast(message);

						}
					});

		}
	}

	/**
	 * Entry cell types 1 and 2 are the two placeholder cells that refreshListData appends for admins.
	 * Type 1 switches the grid into delete mode, type 2 opens the applicant screen, and anything
	 * else shows the member's profile card.
	 */
	final void handleUserItemClick(final int position) {
		// Outside delete mode the cell type decides the action; in delete mode a tap tries to kick
		// that member.
		if (!mForumUserAdapter.isDeleteEnabled()) {
			if (mUserList.get(position).getCellType() == 1) {
				// initForumData rebuilds the cells with delete mode off, and the next call then
				// turns delete mode on over that fresh list.
				initForumData();
				mForumUserAdapter.setMembers(mUserList, mIsAdmin, true);
				return;
			} else if (mUserList.get(position).getCellType() == 2) {
				Bundle bundle = new Bundle();
				bundle.putString("forumId", mForum.getId());
				SysApplication.startActivity(mContext,
						ForumResponseActivity.class, bundle);
				return;
			} else {
				UserWindow profilePage=new UserWindow(mContext, mUserList.get(position).getUser());
				CardPopupWindow popupWindow = new CardPopupWindow(
						mContext);
				// The popup is shown first and the profile card is added to it afterwards.
				popupWindow.show((BaseActivity) mContext);
				popupWindow.addCard(profilePage);

			}
		} else {
			// The current user's own cell is skipped, so an admin cannot kick themself.
			if (!mUserList.get(position).getUser().getUid()
					.equals(AppCache.instance().getCurUser().getUid())) {
				removeItem(position);
			}
		}

	}

	/**
	 * Rebuilds the grid, then sets the admin-only rows: admins get the close label, the applicant
	 * rows and the count; others get the exit label with those rows hidden.
	 */
	private void initForumData() {
		refreshListData();
		if (mIsAdmin) {
			mExitForum.setText(getString(R.string.btn_forum_close));
			mApplyLayout.setVisibility(View.VISIBLE);
			mApplySwitchLayout.setVisibility(View.VISIBLE);
			mApplyPeopleHint.setVisibility(View.VISIBLE);
			refreshApplyPeople();
		} else {
			mApplyLayout.setVisibility(View.GONE);
			mApplyPeopleHint.setVisibility(View.GONE);
			mApplySwitchLayout.setVisibility(View.GONE);

			mExitForum.setText(getString(R.string.btn_forum_exit));
		}

	}

	/**
	 * Same flow as applySwitch, but for the messageOn flag: nonzero means on, and mForum and the
	 * database change only on code 0.
	 */
	final void messageOnSetting(final int messageOn) {

		RequestMap requestMap = new RequestMap();
		requestMap.put("messageOn", String.valueOf(messageOn));
		requestMap.put("id", mForum.getId());
		ForumApi.getInstance().updateForumSetting(requestMap,
				new RequestListener() {

					@Override
					public void onRequest() {
					}

					@Override
					public void onSuccess(Object result, String url,
							int tag, Class classType) {
						JSONData JsonResult = (JSONData) result;
						if (JsonResult.getCode() == 0) {
							if (mForum.getSetting() == null) {
								ForumSetting forumSetting = new ForumSetting();
								forumSetting.setMessageOn(messageOn != 0);
								mForum.setSetting(forumSetting);
							} else {
								mForum.getSetting().setMessageOn(messageOn != 0);
							}
							ForumDBOperator.getInstance()
									.updateForumToDB(mForum);
						} else {
							// On a nonzero code the switch keeps its new checked state, while
							// mForum and the database keep the old value.
							ToastUtils.showToast(JsonResult.getMessage());
						}
					}

					@Override
					public void onError(String message, String url,
							int errCode) {
						ToastUtils.showShortToast(message);

					}
				});

	}

	/**
	 * Handles the result of both delete and quit; the progress dialog is dismissed first, whatever
	 * the outcome.
	 */
	final void processQuitResult(final JSONData resultData) {

		LoadingDialog.dismissProgress();
		if (resultData.getCode() == 0) {
			if (mIsAdmin) {
				// An admin's forum is marked deleted, its apply count becomes 0 and its apply
				// messages are removed; a member's join status is set to 6 instead.
				mForum.setDel(true);
				mForum.setApplyCount(0);
				MessageDBOperator.getInstance().delApplyMsgByGroupId(
						mForum.getId());
			} else {
				mForum.setJoinStatus(6);
			}
			// If this forum is the stored publish forum, both the stored publish id and the time
			// are reset to "0".
			if (AppCache.instance().getPublishForumId().equals(mForum.getId())) {
				AppCache.instance().putPulbishForumTime("0");
				AppCache.instance().putPublishForumId("0");
			}
			// The forum is written to the database before the list-update event is posted and
			// before this screen finishes.
			ForumDBOperator.getInstance().updateForumToDB(mForum);
			SysApplication.getInstance().exit(GroupChatActivity.class.getName(),
					0);

			EventBus.getDefault().post(
					new LabeledCount(
							"android.intent.action.FORUM_LIST_DATA_UPDATE_ACTION"));
			int bisEventCount = MessageDBOperator.getInstance()
					.getBisEventCount();
			// Only a member who quit, with a bis event count above 0 and no chat forums for today,
			// gets a BISEVENT update. The Handler posts it 1500 ms later, after finish() below has
			// already run.
			if (!mIsAdmin && bisEventCount > 0 && !ToolHelper.hasTodayChatForums()) {// 有活动弹活动总数
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						EventBus.getDefault().post(
								new LabeledCount("android.intent.action.BISEVENT_MESSAGE_UPDATE_ACTION"));
					}
				}, 1500);
			}
			finish();

		} else {
			ToastUtils.showToast(resultData.getMessage());
		}

	}

	/**
	 * An apply count of 0 hides the badge; a count of 3 shows it with the text "3".
	 */
	private void refreshApplyPeople() {
		if (mForum.getApplyCount() == 0) {
			mApplyPeople.setVisibility(View.GONE);

		} else {
			mApplyPeople.setVisibility(View.VISIBLE);
			mApplyPeople.setText(mForum.getApplyCount() + "");
		}
	}

	/**
	 * Every real member becomes a cell-type-0 entry. Admins also get the applicant cell (2) and then
	 * the delete cell (1) at the end. This always calls setMembers with delete mode off.
	 */
	private void refreshListData() {
		// The same ArrayList is cleared and refilled, so each setMembers call gets the one object
		// that the click handlers index.
		mUserList.clear();
		for (int i = 0; i < mForum.getMembers().size(); i++) {
			MemberEntry userEntry = new MemberEntry(0,
					mForum.getMembers().get(i));
			mUserList.add(userEntry);
		}
		if (mIsAdmin) {
			// Order sets the positions: with 4 members an admin sees the applicant cell at
			// position 4 and the delete cell at position 5.
			mUserList.add(new MemberEntry(2, new User()));
			mUserList.add(new MemberEntry(1, new User()));
		}
		mForumUserAdapter.setMembers(mUserList, mIsAdmin, false);
	}

	/**
	 * Kicks the member at this grid position, sending the forum id and that uid. The response
	 * reads mUserList at the same position, so the list must not change while the request is
	 * pending.
	 */
	private void removeItem(final int position) {
		RequestMap request = new RequestMap();
		request.put("id", mForum.getId());
		request.put("uids", mUserList.get(position).getUser().getUid());
		ForumApi.getInstance().kickMember(request, new RequestListener() {

			@Override
			public void onRequest() {
				LoadingDialog.showProgress(mContext,getString(R.string.operate_pending_describe));

			}

			@Override
			public void onSuccess(Object result, String url, int tag,
					Class classType) {
				Logger.logDebug(null, "removeItem  "
						+ mUserList.get(position).getUser().getUid() + "  "
						+ position);
				LoadingDialog.dismissProgress();
				JSONData JsonResult = (JSONData) result;
				if (JsonResult.getCode() == 0) {
					// The kicked cell is removed, and the Forum's member list is rebuilt from the
					// remaining cells whose uid is neither zero nor empty.
					mUserList.remove(position);
					List<User> userList = new ArrayList<User>();
					for (int i = 0; i < mUserList.size(); i++) {
						if (ToolHelper.isZeroOrEmpty(mUserList.get(i).getUser()
								.getUid())) {// 过滤添加和删除按钮
						} else {
							userList.add(mUserList.get(i).getUser());
						}
					}
					mForum.setMembers(userList);
					// The modification time is taken from the server clock, not the device clock.
					mForum.setMtime(String.valueOf(ServerClock.getInstance().getCurrentTime()));
					ForumDBOperator.getInstance().updateForumToDB(mForum);
					// A member count of 1 or less leaves delete mode; otherwise delete mode stays
					// on for further removals.
					if (mForum.getMemberCount() <= 1) {
						mForumUserAdapter.setMembers(mUserList, mIsAdmin, false);
					} else {
						mForumUserAdapter.setMembers(mUserList, mIsAdmin, true);
					}
				} else {
					
					ToastUtils.showToast(JsonResult.getMessage());
				}
			}

			@Override
			public void onError(String message, String url,
					int errCode) {
				ToastUtils.showShortToast(message);
				LoadingDialog.dismissProgress();


			}

		});

	}

	@Override
	protected void initActionBar() {
		// Replaces the action bar with a custom layout whose home view triggers onBackPressed.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		// Because the mask covers home, title and custom, this turns custom on and the home and
		// title flags off.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_TITLE
				| ActionBar.DISPLAY_SHOW_CUSTOM);
		View view = LayoutInflater.from(mContext).inflate(R.layout.actionbar_home_layout, null);
		actionBar.setCustomView(view);
		((TextView)view.findViewById(android.R.id.title)).setText("活动详情");
		view.findViewById(android.R.id.home).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	@Override
	protected void initEvents() {
		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		playEnable=ToolHelper.isZeroOrEmpty(mForum.getTitle());

		if(playEnable){
			mSoundHeadLayout.setVisibility(View.VISIBLE);
			mTextHeadLayout.setVisibility(View.GONE);
			// The image URL comes from the creator's uid and avatar time; the second argument is
			// true only when the forum has non-empty speech.
			mRoundProgress.setImageUrl(ToolHelper.getSoundAvatarUrl(mForum.getUser().getUid(),mForum.getUser().getAvatartime()),!ToolHelper.isZeroOrEmpty(mForum.getSpeech()));
			mRoundProgress.setSource(mForum.getId(),mForum.getSpeech());
			// The event link shows only when getIsRelated() is 1; a tap on it reaches onClick.
			mSoundEventView.setVisibility(mForum.getIsRelated() == 1 ? View.VISIBLE : View.GONE);
		}else{
			mSoundHeadLayout.setVisibility(View.GONE);
			mTextHeadLayout.setVisibility(View.VISIBLE);
			mHeadView.displayForumImage(mForum.getUser().getUid(),mForum.getUser().getAvatartime());
			mTextView.setText(mForum.getTitle());
			mTextEventView.setVisibility(mForum.getIsRelated() == 1 ? View.VISIBLE : View.GONE);
		}

		// The adapter must exist before initForumData, because refreshListData calls setMembers on
		// it.
		mForumUserAdapter = new ForumMemberAdapter(mContext);
		initForumData();
		mExitForum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no network a toast is shown, and no dialog or request follows.
				if (!NetworkUtils.isNetworkAvailable(mContext)) {
					ToastUtils.showToast(getString(R.string.net_none));
					return;
				}
				if (mIsAdmin) {
					LoadingDialog.showConfirmDialog(mContext,"确认要解散活动?", new ConfirmCallback() {

						@Override
						public void confirmBack() {
							exitForum();

						}

						@Override
						public void cancelBack() {
						}
					});

				} else {
					LoadingDialog.showConfirmDialog(mContext,"你确认要退出活动吗?", new ConfirmCallback() {

						@Override
						public void confirmBack() {
							exitForum();

						}

						@Override
						public void cancelBack() {
						}
					});

				}

			}
		});
		mForumUserAdapter.setMembers(mUserList, mIsAdmin, false);
		mUserGridView.setAdapter(mForumUserAdapter);
		mUserGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid taps are blocked the same way when offline, before any cell action or kick
				// request.
				if (!NetworkUtils.isNetworkAvailable(mContext)) {
					ToastUtils.showToast(getString(R.string.net_none));
					return;
				}
				handleUserItemClick(position);
			}
		});
		mApplyLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("forumId", mForum.getId());
				SysApplication.startActivity(mContext,
						ForumResponseActivity.class, bundle);

			}
		});
		// A missing setting shows both switches off. The checked states are set before the
		// listeners are attached, so this first setup sends no request.
		mMessageReciverSwitch.setChecked(mForum.getSetting() == null ? false
				: mForum.getSetting().isMessageOn());// 接受否
		mApplySwitch.setChecked(mForum.getSetting() == null ? false : mForum
				.getSetting().isApplyOn());
		mApplySwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each toggle sends its update to the server at once, as 1 for on and 0 for off.
				applySwitch(isChecked ? 1 : 0);

			}
		});
		mMessageReciverSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						messageOnSetting(isChecked ? 1 : 0);
					}
				});

	}

	@Override
	protected void initViews() {
		// Looks up every view field; initEvents relies on them, so this must run first.
		setContentView(R.layout.forum_info_layout);
		mUserGridView = (CustomGridView) findViewById(R.id.grid);
		mApplyPeople = (TextView) findViewById(R.id.apply_people);
		mExitForum = (Button) findViewById(R.id.btn_exit);
		mApplyPeopleHint = (TextView) findViewById(R.id.apply_switch_hint);
		mRoundProgress = (RoundProgressLayout) findViewById(R.id.roundProgressLayout);
		mApplyLayout = (RelativeLayout) findViewById(R.id.apply_count_layout);
		mApplySwitchLayout = (RelativeLayout) findViewById(R.id.apply_switch_layout);
		mApplySwitch = (Switch) findViewById(R.id.apply_switch);
		mMessageReciverSwitch = (Switch) findViewById(R.id.message_reciver_switch);
		mSoundEventView = findViewById(R.id.soundEventView);
		mTextEventView = findViewById(R.id.textEventView);
		mSoundEventView.setOnClickListener(this);
		mTextEventView.setOnClickListener(this);
		mSoundHeadLayout=findViewById(R.id.sound_head_layout);
		mTextHeadLayout=findViewById(R.id.text_head_layout);
		mHeadView=(UserHeadView)findViewById(R.id.user_head);
		mHeadView.setCorner(Float.MAX_VALUE, 0,false);
		mTextView=(TextView)findViewById(R.id.text_view);

	}

	@Override
	public void onClick(View v) {
		// Serves both event views; only a forum whose source equals this literal opens the event
		// detail screen with its source id, and any other source does nothing.
		if ("douban".equals(mForum.getSource())) {
			Intent intent = new Intent(mContext,
					DoubanEventInfoActivity.class);
			intent.putExtra("douban_event_id", mForum.getSourceId());
			mContext.startActivity(intent);
		}

	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// With no extras mForum stays unset; otherwise the forum comes from the database and
		// mIsAdmin compares its creator's uid with the current user's.
		if (getIntent() != null) {
			if (getIntent().getExtras() != null) {
				String fourmId = getIntent().getStringExtra("forumId");
				mForum = ForumDBOperator.getInstance().getForumById(fourmId);
				mIsAdmin = mForum.getUser().getUid()
						.equals(AppCache.instance().getCurUser().getUid());
			}
		}
		initViews();
		initActionBar();
		initEvents();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.other_menu, menu);
		Drawable icon = getResources().getDrawable(
				R.drawable.ic_actionbar_share);
		// The share icon goes on item_badge_1 with a red badge; selecting that item opens the
		// share window.
		MenuBadgeUtil.updateBadge(this, menu.findItem(R.id.item_badge_1), icon,
				BadgeStyle.RED, null);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any playing speech before the screen is torn down, then leaves EventBus.
		mRoundProgress.stopIfPlaying();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this on the main thread. Only APPLY_MESSAGE_UPDATE_ACTION is handled: the
	 * forum is reloaded from the database, the grid is rebuilt (which also leaves delete mode) and
	 * the applicant count is refreshed. Other labels are only logged.
	 */
	public void onEventMainThread(LabeledCount messageEvent) {
		Logger.logDebug(null, "ForumInfoActivity messageEvent  "
				+ messageEvent.getLabel());
		if (messageEvent.getLabel().equals(
				"android.intent.action.APPLY_MESSAGE_UPDATE_ACTION")) {
			mForum = ForumDBOperator.getInstance().getForumById(mForum.getId());
			refreshListData();
			refreshApplyPeople();
			return;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in delete mode just rebuilds the list to leave delete mode, and it closes the
		// screen otherwise; every key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mForumUserAdapter.isDeleteEnabled()) {
				refreshListData();
				return false;
			} else {
				onBackPressed();
				return false;
			}

		}
		return false;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==R.id.item_badge_1){
		// Opens the share window for this forum with a fixed invitation text; the call to super
		// still runs for every item.
		new ShareWindow(mContext,mForum,"分享召集令, 让小伙伴们赶紧加入吧!").show();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses speech playback whenever the screen loses the foreground.
		mRoundProgress.pauseIfPlaying();
	}
}
