/*
 * Shows the details of one Douban event and lets the user record a voice clip for it by pressing
 * and holding a record button. The event comes from a JSON intent extra, or by id from the local
 * event table, or from DoubanApi when the table has no copy. loadEvent then fills the views and
 * hands the record layout a ConversationInfo describing the event. onTouchEvent drives the
 * recording gesture: a press below and right of the button starts it, and the release point
 * decides between sending and cancelling. Recording is allowed only when the publish-permission
 * flag computed in onResume is set.
 */
package com.dalvinix.groupchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.http.RequestManager.RequestListener;
import com.dalvinix.alert.AlertDialogBuilder;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.api.DoubanApi;
import com.dalvinix.groupchat.db.DoubanEventDBOperator;
import com.dalvinix.groupchat.model.ConversationInfo;
import com.dalvinix.groupchat.model.douban.DoubanEvent;
import com.dalvinix.groupchat.util.DateUtils;
import com.dalvinix.groupchat.util.ImageHelper;
import com.dalvinix.groupchat.util.LoadingDialog;
import com.dalvinix.groupchat.util.Logger;
import com.dalvinix.groupchat.util.NetworkChecker;
import com.dalvinix.groupchat.util.ToastUtils;
import com.dalvinix.groupchat.view.ActionBar;
import com.dalvinix.groupchat.view.soundview.DoubanEventRecorderStateLayout;
import com.dalvinix.groupchat.view.soundview.SoundRecordLayout;

public class DoubanEventInfoActivity extends BaseActivity {

	private ActionBar mActionBar;
	/**
	 * Null until one of the three sources in initViews supplies an event; onTouchEvent ignores
	 * touches until then.
	 */
	DoubanEvent mDoubanEvent;
	private TextView mTitleView;
	private TextView mTimeView;
	private View mLocationView;
	private TextView mLocationView1;
	private TextView mLocationView2;
	private TextView mTypeView;
	private TextView mOwnerView;
	private TextView mInfoView;
	private ImageView mImageView;
	private ScrollView mContentScrollView;
	private SoundRecordLayout mSoundRecordLayout;
	private DoubanEventRecorderStateLayout mRecorderStateLayout;
	/**
	 * 1 means no press is in progress; 2 means a press started on the record button and is waiting
	 * for release.
	 */
	private int mRecorderFlag = 1;
	/**
	 * Window coordinates of the record button's top-left corner, refreshed on every touch event.
	 */
	private int btn_rc_Y, btn_rc_X = 0;
	int[] location = new int[2];
	/**
	 * Recomputed in onResume; when false the record layer is still shown but no recording starts.
	 */
	private boolean mPublishPermission;

	void loadEvent() {
		mTitleView.setText(mDoubanEvent.getTitle());
		ImageHelper.displayImage(mImageView, mDoubanEvent.getImage_lmobile());
		// Both times must be exactly 19 characters to be trimmed; with a yyyy-MM-dd HH:mm:ss
		// layout, substring(5, 16) keeps MM-dd HH:mm, so the range reads as two month-day-time
		// values. Otherwise only the raw begin time is shown.
		if (mDoubanEvent.getBegin_time().length() == 19
				&& mDoubanEvent.getEnd_time().length() == 19) {
			String timeRangeString = mDoubanEvent.getBegin_time().substring(5,
					16)
					+ " -- " + mDoubanEvent.getEnd_time().substring(5, 16);
			mTimeView.setText(timeRangeString);
		} else {
			mTimeView.setText(mDoubanEvent.getBegin_time() + " -- ");
		}
		String addressString = mDoubanEvent.getAddress();
		// The address is split on single spaces: the first two parts go to the first line and the
		// remaining parts are joined with spaces on the second, so four parts A B C D give A B and
		// C D. An address with only one part fills neither line.
		String[] addresses = addressString.split(" ");
		if (addresses.length >= 2) {
			mLocationView1.setText(addresses[0] + " " + addresses[1]);
			if (addresses.length >= 3) {
				for (int i = 2; i < addresses.length; i++) {
					if (mLocationView2.getText().length() > 0) {
						mLocationView2.append(" ");
					}
					mLocationView2.append(addresses[i]);
				}
			}
		}
		mTypeView.setText("分类：" + mDoubanEvent.getCategory_name());
		mOwnerView.setText("主办方：" + mDoubanEvent.getOwner().getName());
		mInfoView.setText(mDoubanEvent.getContent());

		// ConversationInfo fields carry the event to the record layout: remark marks the source as
		// douban, lastMessage holds the event id and draft holds the title.
		ConversationInfo conversationInfo = new ConversationInfo();
		conversationInfo.setRemark("douban");
		conversationInfo.setLastMessage(mDoubanEvent.getId());
		conversationInfo.setMuted(true);
		conversationInfo.setDraft(mDoubanEvent.getTitle());
		mSoundRecordLayout.setPublishProperty(conversationInfo);
	}

	@Override
	protected void initActionBar() {
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle("活动详情");
		mActionBar.findViewById(android.R.id.home).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
	}

	@Override
	protected void initEvents() {
		mLocationView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						LocationDisplayActivity.class);
				// The whole event is passed as JSON, so the location screen receives every field
				// directly.
				intent.putExtra("event", Utils.json(mDoubanEvent));
				startActivity(intent);
			}
		});

		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, ImageBrowserActivity.class);
				i.putExtra("image_type", "image_photo");
				i.putExtra("path", mDoubanEvent.getImage_hlarge());
				mContext.startActivity(i);
				// Zoom-in transition for the image viewer; 0 means no animation for this screen's
				// exit.
				overridePendingTransition(R.anim.zoom_enter, 0);
			}
		});
	}

	@Override
	protected void initViews() {
		mImageView = (ImageView) findViewById(R.id.image);
		mTitleView = (TextView) findViewById(R.id.title);
		mTimeView = (TextView) findViewById(R.id.time);
		mLocationView = findViewById(R.id.location);
		mLocationView1 = (TextView) findViewById(R.id.location1);
		mLocationView2 = (TextView) findViewById(R.id.location2);
		mTypeView = (TextView) findViewById(R.id.type);
		mOwnerView = (TextView) findViewById(R.id.owner);
		mInfoView = (TextView) findViewById(R.id.info);
		mContentScrollView = (ScrollView) findViewById(R.id.douban_event_info);
		mSoundRecordLayout = (SoundRecordLayout) findViewById(R.id.sound_record_layout);
		mRecorderStateLayout = (DoubanEventRecorderStateLayout) findViewById(R.id.recorder_finish_layout);
		mSoundRecordLayout.setupCompactLayout();

		// Sources are tried in order: a full JSON event, then an id looked up in the local
		// database, then the network. With neither extra the screen closes after a toast.
		String doubanEvent = getIntent().getStringExtra("douban_event");
		if (doubanEvent == null) {
			String eventId = getIntent().getStringExtra("douban_event_id");
			if (eventId == null) {
				ToastUtils.showToast("获取活动信息失败");
				finish();
			} else {
				mDoubanEvent = DoubanEventDBOperator.getInstance().getEventById(
						eventId);
				if (mDoubanEvent == null) {
					// Without a connection the screen stays open with empty fields and a toast.
					if (NetworkChecker.isConnected(mContext)) {
						DoubanApi.getInstance().getEvent(eventId,
								new RequestListener() {

									@Override
									public void onError(
											String message,
											String url,
											int responseCode) {
										LoadingDialog.dismissProgress();
										ToastUtils.showToast("获取活动信息失败");
									}

									@Override
									public void onRequest() {
										// The progress dialog shown here is dismissed in both
										// onError and onSuccess.
										LoadingDialog.showProgress(mContext, "正在获取活动信息");
									}

									@Override
									public void onSuccess(
											Object doubanEvent,
											String url, int statusCode,
											Class returnDataClass) {
										LoadingDialog.dismissProgress();
										mDoubanEvent = (DoubanEvent) doubanEvent;
										if (mDoubanEvent == null) {
											ToastUtils.showToast("获取活动信息失败");
										} else {
											// The fetched event is written to the local table
											// before the views are filled.
											DoubanEventDBOperator
													.getInstance()
													.insertTemporaryEventToDB(
															mDoubanEvent);
											loadEvent();
										}
									}
								});
					} else {
						ToastUtils.showToast("未连接网络,获取活动信息失败");
					}
				} else {
					loadEvent();
				}
			}
		} else {
			// The extra is the event serialized as JSON, parsed back into a DoubanEvent.
			mDoubanEvent = Utils.parse(doubanEvent, DoubanEvent.class);
			loadEvent();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up views, and the views must exist before
		// initActionBar and initEvents attach listeners.
		setContentView(R.layout.douban_event_info_layout);
		initViews();
		initActionBar();
		initEvents();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The stored publish time must be a decimal number string, or parseLong throws; permission
		// is true when DateUtils.isNotToday reports that time as not today.
		mPublishPermission = DateUtils.isNotToday(Long.parseLong(AppCache.instance()
				.getPulbishForumTime()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean val = false;
		// Until an event is loaded, touches return false without reaching the superclass.
		if (mDoubanEvent == null) {
			return val;
		}
		// The button position is read again on each event, so the checks below use its current
		// place in the window.
		mSoundRecordLayout.getRecordButton().getLocationInWindow(location);
		btn_rc_Y = location[1];
		btn_rc_X = location[0];
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& mRecorderFlag == 1) {
			// A press is refused when external storage is missing or while the short-voice hint is
			// still shown.
			if (!Environment.getExternalStorageDirectory().exists()) {
				ToastUtils.showToast("No SDCard");
				return val;
			}
			if (mRecorderStateLayout.isVoiceShortHintShown()) {
				return val;
			}
			// A press counts as on the button when it lies below and to the right of the button's
			// top-left corner.
			if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {// 判断手势按下的位置是否是语音录制按钮的范围内
				mSoundRecordLayout.setPressedStyle(false);
				mRecorderStateLayout.showRecordLayer(true);
				mRecorderStateLayout.hideVoiceShortHint();
				// Without permission the layer is shown but no recording starts; the flag still
				// moves to 2 so the release is handled.
				mRecorderStateLayout.setPublishState(mPublishPermission);
				if (mPublishPermission) {
					mRecorderStateLayout.startRecording();
				}
				mRecorderFlag = 2;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP
				&& mRecorderFlag == 2) {// 松开手势时执行录制完成
			Logger.logDebug(null, "MotionEvent.ACTION_UP");
			mSoundRecordLayout.setPressedStyle(true);
			mRecorderFlag = 1;

			// Without permission the release only hides the layer. With it, a release above the
			// button's top edge cancels, and a release at or below it stops and sends the
			// recording tagged with the event id, whose result becomes this method's return value.
			if (!mPublishPermission) {
				mRecorderStateLayout.showRecordLayer(false);
				mContentScrollView.setVisibility(View.VISIBLE);
			} else {
				if (event.getY() < btn_rc_Y) {
					mRecorderStateLayout.cancelRecording();
					mRecorderStateLayout.showRecordLayer(false);
				} else {
					mRecorderFlag = 1;
					mContentScrollView.setVisibility(View.VISIBLE);
					return mRecorderStateLayout.stopRecording("douban",
							mDoubanEvent.getId());
				}
			}

			// The daily-limit explanation is shown only once, guarded by a flag in AppCache, and
			// only after a press made without permission.
			if (!mPublishPermission
					&& !AppCache.instance().isPublishAlertOnce()) {
				AppCache.instance().setPublishAlertOnce(true);
				new AlertDialogBuilder(mContext)
						.setTitle("提示")
						.setMessage("每天只能发布一个活动，解散今日已有活动便可以再次发布。")
						.setPositiveButton("知道了", null).show();
			}
		}

		// On every event, moves included, the delete hint is visible while the finger is above the
		// button's top edge, because releasing there cancels.
		if (mPublishPermission && !mRecorderStateLayout.isVoiceShortHintShown()) {
			mRecorderStateLayout.setDelHintVisible(event.getY() < btn_rc_Y);
		}

		val = super.onTouchEvent(event);
		return val;
	}
}
