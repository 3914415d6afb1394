/*
 * Runs a ten-step countdown when the screen resumes and then publishes a recorded or titled post
 * to everyone. Tapping one of the three audience buttons publishes at once instead. The post's
 * data arrives as a JSON extra parsed into a ConversationInfo, and its fields are reused here: the
 * name is the recording's file path, the unread count its duration, the status a title, and the
 * remark and last message an optional source. forumPublish checks the recording and posts the
 * request. On success it caches the new forum, stores a prompt message and chat relation, opens
 * the forum screen and closes this one.
 */
package com.dalvinix.groupchat.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.LinearLayout;

import com.android.http.RequestManager.RequestListener;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.Forum;
import com.dalvinix.core.model.common.ForumList;
import com.dalvinix.core.model.im.ChatGroup;
import com.dalvinix.core.model.im.ChatMessage;
import com.dalvinix.core.model.im.ChatUser;
import com.dalvinix.core.model.im.MessageContentType;
import com.dalvinix.core.model.im.MessageSendStatus;
import com.dalvinix.core.model.im.MessageStatus;
import com.dalvinix.core.model.im.MessageType;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.api.ForumApi;
import com.dalvinix.groupchat.db.ForumDBOperator;
import com.dalvinix.groupchat.db.MessageDBOperator;
import com.dalvinix.groupchat.im.manager.ServerClock;
import com.dalvinix.groupchat.model.ConversationInfo;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.util.LoadingDialog;
import com.dalvinix.groupchat.util.Logger;
import com.dalvinix.groupchat.util.ToastUtils;

import java.io.File;

/**
 * 
 *提交录音的界面
 */
public class PublishActivity extends BaseActivity implements OnClickListener{

	private LinearLayout mReceiveLayout;
	private LinearLayout mReceiveAll,mReceiveMale,mReceiveFemale;
	/**
	 * Number of ticks counted down before the automatic publish to everyone; the chronometer ticks
	 * about once a second.
	 */
	private static final int TOTAL =10;
	private Chronometer mChronometer;
	/**
	 * Values sent as pushTo: -1 for everyone, 1 for male, 0 for female.
	 */
	private static final int ALL =-1, MALE=1, FEMALE=0;
	
	//取得言论的属性
	private ConversationInfo mPublishProperty;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.sound_recorder_publish_layout);
		mChronometer = (Chronometer) findViewById(R.id.timer);
		mReceiveLayout = (LinearLayout) findViewById(R.id.publish_receiver_layout);
		mReceiveAll = (LinearLayout) findViewById(R.id.all);
		mReceiveMale = (LinearLayout) findViewById(R.id.male);
		mReceiveFemale = (LinearLayout) findViewById(R.id.female);
	}

	@Override
	protected void initEvents() {
		mReceiveAll.setOnClickListener(this);
		mReceiveMale.setOnClickListener(this);
		mReceiveFemale.setOnClickListener(this);
		initExtraDate();
	}
	
	private void initExtraDate(){
		// Expects a JSON ConversationInfo under publishProperty; every publish path reads
		// mPublishProperty, so this runs in onCreate before onResume starts the countdown.
		String jsonstr = getIntent().getStringExtra("publishProperty");
		mPublishProperty=Utils.parse(jsonstr,ConversationInfo.class);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applies the fade-out transition after the default back handling has started finishing
		// the activity.
		overridePendingTransition(R.anim.out_to_alpha,R.anim.out_from_alpha);
		PublishActivity.this.finish();
	};

	
	/**
	 * Called from every onResume, so each return to this screen resets the count to TOTAL and
	 * restarts the countdown.
	 */
	public void timeStart() {
		timeLeftInS = TOTAL;
		
		mChronometer.setText(""+timeLeftInS);
		
		mChronometer.setOnChronometerTickListener(
	        new OnChronometerTickListener() {
	            @Override
	            public void onChronometerTick(Chronometer chronometer) {
	                // Trace: the count shows 10, the next ten ticks take it down to 0, and the
	                // eleventh tick stops the timer and publishes to everyone.
	                if (timeLeftInS <= 0) {
	                	mChronometer.stop();
	                    mChronometer.setText("0");
	                    forumPublish(ALL);
	                }
	                else {
	                	timeLeftInS--;
	                	mChronometer.setText(timeLeftInS+"");
	                }
	            }
	        }
	    );
	    mChronometer.start();
	}
	
	/**
	 * Remaining ticks, shared between timeStart and the tick listener.
	 */
	long timeLeftInS = 0L;
	
	/**
	 * 事件触发时候，自动停止倒计时并发布
	 */
	@Override
	public void onClick(View v) {
		// Any view other than male or female, including the all layout, publishes to everyone;
		// stopping the timer first keeps the countdown from reaching its own publish.
		int sendTo = ALL;
		if(R.id.male==v.getId()){
			sendTo=MALE;
		}else if (R.id.female==v.getId()) {
			sendTo=PublishActivity.FEMALE;
		}
		mChronometer.stop();
		mChronometer.setText("0");
		forumPublish(sendTo);
	}
	/**
	 * Returns false only when the recording path names an existing file of at least 1024 bytes and
	 * the stored duration is positive; otherwise it shows a toast, finishes the activity and
	 * returns true. Example: a 900-byte file fails even with a duration of 5.
	 */
	private boolean recordFail(){
		boolean failed = true;
		File file = new File(mPublishProperty.getName());
		if(file.isFile())
		{
			Logger.logDebug(null, "recordFail "+file.length()+"  name:"+file.getPath()+"  ");
			if(file.length()<1024||mPublishProperty.getUnreadCount()<=0)
			{
				ToastUtils.showToast("录音出现了点问题...请检查是否在“360”,“猎豹”等手机助手中开启了“传说”的录音权限");
				PublishActivity.this.finish();
			}else {
				failed = false;
			}
		}else {
			ToastUtils.showToast("录音出现了点问题... 活动发布失败");
			PublishActivity.this.finish();
		}
		return failed;
	}
	final void forumPublish(int forumShareType){
		// A non-empty title skips the recording check entirely because the || short-circuits
		// before recordFail runs; with no title the post goes ahead only when the recording
		// passes.
		if(!TextUtils.isEmpty(mPublishProperty.getStatus())||!recordFail())
		{
			RequestMap requestMap = new RequestMap();
			// The source and sourceId pair is sent only when a remark is present and not zero.
			if (!ToolHelper.isZeroOrEmpty(mPublishProperty.getRemark()))
			{
				requestMap.put("source", mPublishProperty.getRemark());
				requestMap.put("sourceId", mPublishProperty.getLastMessage());
			}
			
			// Exactly one of the two goes into the request: either the audio file with its
			// duration, or the title.
			if (TextUtils.isEmpty(mPublishProperty.getStatus())){
				//没有标题时上传录音
				requestMap.put("Filedata", new File(mPublishProperty.getName()));
				requestMap.put("speechDuration", mPublishProperty.getUnreadCount()+"");
			} else
				requestMap.put("title", mPublishProperty.getStatus());
			
			// Example: tapping male sends pushTo as "1".
			requestMap.put("pushTo",String.valueOf(forumShareType));
			ForumApi.getInstance().postForum(requestMap, new RequestListener() {
				
				@Override
				public void onSuccess(Object response, String url, int tag, Class classType) {
					LoadingDialog.dismissProgress();
					
					ForumList forumList = (ForumList) response;
					// A non-zero code or an empty list counts as failure: the server message is
					// shown and the screen closes.
					if (forumList==null||forumList.getCode()!=0||forumList.first()==null) {
						//操作失败
						ToastUtils.showToast(forumList.getMessage());
						PublishActivity.this.onBackPressed();
					}else {
						final Forum forum = forumList.first();
						
						// Records when and which forum was last published, using the server clock
						// rather than the device clock.
						AppCache.instance().putPulbishForumTime(String.valueOf(ServerClock.getInstance().getCurrentTimeMillis()));
						AppCache.instance().putPublishForumId(forum.getId());
						forum.setUser(AppCache.instance().getCurUser());
						// The creator is stored as already joined to the new forum.
						forum.setJoinStatus(1);
						ForumDBOperator.getInstance().insertOrReplaceForumToDB(forum, true);
						//创建活动消息
						ChatMessage chatMessage = ChatMessage.instance(MessageType.GROUP_CHAT, MessageContentType.PROMPT);
						chatMessage.setContent("活动创建");
						chatMessage.setToUser(new ChatUser());
						chatMessage.setFromUser(new ChatUser(AppCache.instance().getCurUser()));
						chatMessage.setChatGroup(new ChatGroup(forum));
						chatMessage.setMessageStatus(MessageStatus.READ);
						chatMessage.setSendTime(ServerClock.getInstance().getCurrentTime());
						chatMessage.setSendStatus(MessageSendStatus.SEND_SUCCESSFUL);
						
						MessageDBOperator.getInstance().saveMessage(chatMessage);
						ForumDBOperator.getInstance().insertChatRelation(forum, true);
						
						Bundle bundle = new Bundle();
						bundle.putString("forumId", forum.getId());
						bundle.putBoolean("first", true);
						// Opens the forum screen for the new forum id with first set to true, then
						// closes this screen.
						SysApplication.startActivity(mContext, ForumResponseActivity.class,false,bundle,null);
						
						PublishActivity.this.onBackPressed();
					}
				}

				@Override
				public void onRequest() {
					// Shows the progress dialog that the success and error paths both dismiss.
					LoadingDialog.showProgress(mContext, "活动发布中...");
				}

				@Override
				public void onError(String message, String url, int tag) {
					LoadingDialog.dismissProgress();
					ToastUtils.showShortToast(message);
					PublishActivity.this.onBackPressed();
				}
			});
		}	}
	
	@Override
	protected void onResume() {
		super.onResume();
		timeStart();
	}

}
