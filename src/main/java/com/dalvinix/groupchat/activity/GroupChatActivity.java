/*
 * Shows the group chat of one forum on top of AChatActivity and keeps its input bar, join banner,
 * apply slide view and menu badge in line with the forum's state. initInfo runs before the base
 * onCreate: it finds the Forum in AppCache from the intent's group JSON and asks
 * ForumNetworkManager for fresh data, which comes back through mHandler. mHandler, updateState and
 * the EventBus apply events all feed into initPageStatus or updateWaitSlideState. mForum is the
 * shared state that nearly every method reads.
 */
package com.dalvinix.groupchat.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dalvinix.core.model.common.Forum;
import com.dalvinix.core.model.im.ChatGroup;
import com.dalvinix.core.model.im.ChatMessage;
import com.dalvinix.core.model.im.ChatPromptMessage;
import com.dalvinix.core.model.im.ChatUser;
import com.dalvinix.core.model.im.MessageContentType;
import com.dalvinix.core.model.im.MessagePromptType;
import com.dalvinix.core.model.im.MessageType;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.async.ForumNetworkManager;
import com.dalvinix.groupchat.db.MessageDBOperator;
import com.dalvinix.groupchat.model.LabeledCount;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.util.DateUtils;
import com.dalvinix.groupchat.util.Logger;
import com.dalvinix.groupchat.view.BadgeStyle;
import com.dalvinix.groupchat.view.MenuBadgeUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class GroupChatActivity extends AChatActivity{
	private TextView mActionBarTitle;
	/**
	 * The forum whose chat is shown; it is only ever assigned from AppCache, by initInfo and
	 * mHandler.
	 */
	Forum mForum;
	/**
	 * The badge menu item; it stays null until onCreateOptionsMenu inflates it, and it is never
	 * set for a deleted forum, so its callers check for null.
	 */
	private MenuItem mMenuItem;
	private String mTitle;
	/**
	 * Answers ForumNetworkManager, built with codes 0, 1 and 2. It first reloads mForum from
	 * AppCache by id, keeping the old one when the cache no longer holds it. what == 2 is shown
	 * as deleted (status 5); any other code re-applies the cached join status.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A cache miss leaves the current mForum and title in place rather than clearing them.
			if(null != mForum && null != AppCache.instance().getForumById(mForum.getId())){
				mForum = AppCache.instance().getForumById(mForum.getId());
				showTitle();
			}
			if(2 == msg.what){
				initPageStatus(5);
			}else{
				if(null != mForum){
					initPageStatus(mForum.getJoinStatus());
				}
			}
		}
    };
    /**
     * Read-only state: hides the input bar, slide view and menu badge, and shows text in the join
     * banner.
     */
    private void  disableInputChat(String text){
		if(null != mMenuItem)
			MenuBadgeUtil.hide(mMenuItem);
		mChatInputLayout.setVisibility(View.GONE);
		mJoinForumLayout.setVisibility(View.VISIBLE);
		mTextJoinForum.setText(text);
		mTextJoinForum.setTextColor(getResources().getColor(R.color.bind_color));
		mSlideViewRelativeLayout.setVisibility(View.GONE);
    }
   private void initInfo(Intent intent){
	   // Only the id is taken from the parsed ChatGroup, and it is used to find the full Forum in
	   // AppCache; with no extra or a cache miss, mForum keeps its earlier value.
	   String groupJson = intent.getStringExtra("group");
	   try {
		   if(null != groupJson){
				ChatGroup chatGroup = Utils.parse(groupJson, ChatGroup.class);
				if(null != AppCache.instance().getForumById(chatGroup.getId())){
					mForum = AppCache.instance().getForumById(chatGroup.getId());
				}
		   }
		   // Codes 0, 1 and 2 come back as msg.what to mHandler, where 2 means deleted. A parse
		   // failure or a null mForum is caught and printed, so onCreate still goes on.
		   ForumNetworkManager.newInstance(mHandler, 0, 1, 2).processForumData(mForum.getId());
	   } catch (Exception e) {
		   e.printStackTrace();
	   }
    }

    /**
     * A forum flagged as deleted overrides the status argument. Status 5 shows the deleted banner;
     * 0 and 6 show the left banner; 2 enables input and the badge. Any other status reveals the
     * slide view, but only for a member or the owner.
     */
    final void initPageStatus(int status) {
    	Logger.logDebug(null, "initPageStatus  " + status + "  " + mForum.isDel());
    	if (null != mForum && mForum.isDel()){
    		disableInputChat(getString(R.string.meeting_delete));
    		return;
    	}

    	switch (status) {
    	case 5:
			disableInputChat(getString(R.string.meeting_delete));
			break;
    	case 0:
    	case 6:
			disableInputChat("已经退出活动");
			break;
    	case 2:
    		mChatInputLayout.setVisibility(View.VISIBLE);
    		mJoinForumLayout.setVisibility(View.GONE);
    		if(null != mMenuItem)
          	   MenuBadgeUtil.show(mMenuItem);
    		break;
    	default:
    		// This checks the forum's own join status, not the argument; for example, status 3
    		// with getJoinStatus() == 1 shows the slide view and refreshes its loading state.
    		if(mForum.getJoinStatus() == 1 || AppCache.instance().getCurUser().getUid().equals(mForum.getUser().getUid())){
    			mSlideViewRelativeLayout.setVisibility(View.VISIBLE);
    			updateWaitSlideState();
     	    }
    		break;
    	}
    }
   /**
    * Sets nothing while the join time is null. Otherwise the title is that time as month and day,
    * with one suffix for the forum owner and another for everyone else.
    */
   final void showTitle() {
	  if(mForum.getJoinTime() != null){
		   if(AppCache.instance().getCurUser().getUid().equals(mForum.getUser().getUid())){
				  mTitle = DateUtils.formatTimeWithPattern(mForum.getJoinTime().longValue(), "M月d日") + "发布";
		   }else{
				  mTitle = DateUtils.formatTimeWithPattern(mForum.getJoinTime().longValue(), "M月d日") + "活动";
		   }
		   // mActionBarTitle is only assigned in initActionBar, after the base onCreate, so an
		   // earlier call just stores mTitle.
		   if (!TextUtils.isEmpty(mTitle) && mActionBarTitle != null) {
			   mActionBarTitle.setText(mTitle);
		   }
	    }
	}
   private void updateWaitSlideState(){
   	// Unread applies for this forum restart the loading animation (hide, then start); a count of
   	// zero stops it.
   	if(MessageDBOperator.getInstance().getUnReadApplyCountById(mForum.getId())>0){
   		Logger.logDebug(null, "updateWaitSlideState");
   		mSlideViewRelativeLayout.hideLoading();
   		mSlideViewRelativeLayout.startLoading();
   	}else{
   		mSlideViewRelativeLayout.stopLoading();
   	}
   }
	@Override
	protected ChatMessage createNewMessage(MessageContentType type) {
		// A group message has an empty recipient; the sender is the current user and the group is
		// built from mForum.
		ChatMessage msg = ChatMessage.instance(MessageType.GROUP_CHAT, type);
		msg.setToUser(new ChatUser());
		msg.setFromUser(new ChatUser(AppCache.instance().getCurUser()));
		msg.setChatGroup(new ChatGroup(mForum));
		return msg;
	}

	@Override
	protected Context getContext() {
		return this;
	}
	@Override
	public String  getForumId(){
    	return 	mForum.getId();
	}
	@Override
	protected void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        // The mask lets only the custom view show and turns off the default title and home views.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        View actionBarHomelayout = LayoutInflater.from(mContext).inflate(R.layout.actionbar_home_layout, null);
        actionBar.setCustomView(actionBarHomelayout);
        mActionBarTitle = (TextView) actionBarHomelayout.findViewById(android.R.id.title);
        actionBarHomelayout.findViewById(android.R.id.home).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		EventBus.getDefault().register(this);
		// Opening the chat marks this forum's group messages as read before the slide state is
		// computed.
		MessageDBOperator.getInstance().readChatMsgByChatWith(mForum.getId(), MessageType.GROUP_CHAT);
		updateWaitSlideState();
		mSlideViewRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A zero or empty id opens nothing and leaves the loading animation running.
				if (!ToolHelper.isZeroOrEmpty(mForum.getId())) {
					Bundle b = new Bundle();
					b.putString("forumId", mForum.getId());
					SysApplication.startActivity(mContext, ForumResponseActivity.class, b);
					mSlideViewRelativeLayout.stopLoading();
				}
			}
		});
	}

	@Override
	protected boolean isCurChat(ChatMessage message) {
		// Both the type and the group id must match; a group message for another forum is not part
		// of this chat.
		return message.getMessageType() == MessageType.GROUP_CHAT
				&& message.getChatGroup().getId().equals(mForum.getId());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.out_to_left, R.anim.out_from_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // mForum is loaded before the base onCreate runs, and the custom action bar is built after
	    // it.
	    initInfo(getIntent());
		super.onCreate(savedInstanceState);
		initActionBar();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Shows the info badge item only for a known forum that is not deleted; otherwise the menu
		// is empty.
		if(null != mForum && !mForum.isDel()){
			getMenuInflater().inflate(R.menu.other_menu, menu);
			mMenuItem = menu.findItem(R.id.item_badge_1);
			MenuBadgeUtil.updateBadge(this, mMenuItem, getResources().getDrawable(R.drawable.ic_actionbar_forum_info), BadgeStyle.RED, null);
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the slide animation and undoes the EventBus registration made in initEvents.
		mSlideViewRelativeLayout.stopLoading();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(LabeledCount messageEvent) {
		Logger.logDebug(null, "GroupChat messageEvent  " + messageEvent.getLabel());
		// Only the apply update and apply new labels are handled; every other label is just
		// logged.
		if(messageEvent.getLabel().equals("android.intent.action.APPLY_MESSAGE_UPDATE_ACTION") ||
				messageEvent.getLabel().equals("android.intent.action.APPLY_MESSAGE_NEW_ACTION")){
			updateWaitSlideState();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A reused activity reloads its forum from the new intent before the base class handles
		// it.
		initInfo(intent);
		super.onNewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.item_badge_1){
			Bundle b = new Bundle();
			// Opens the forum info screen for this forum's id; the item still goes on to the base
			// handler.
			b.putString("forumId", mForum.getId());
			SysApplication.startActivity(mContext, ForumInfoActivity.class, b);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	    // The title is rebuilt on each resume so that it reflects the latest mForum.
	    showTitle();
	}

	@Override
	protected List<XMessage> queryMessage(int offset, int count) {
		// Pages this forum's group messages from the database by offset and count.
		return MessageDBOperator.getInstance().getChatMsgByChatWith(mForum.getId(), MessageType.GROUP_CHAT,
				offset, count);
	}

	/**
	 * Only prompt messages change the page. The current user's own quit uses status 0 and a forum
	 * deletion uses status 5; any other prompt re-applies mForum's join status.
	 */
	public void updateState(XMessage message) {
		if(message instanceof ChatPromptMessage){
			ChatPromptMessage m = (ChatPromptMessage)message;
			if(m.getPromptType() == MessagePromptType.QUIT_FORUM && AppCache.instance().getCurUser().getUid().equals(m.getFromUser().getUid())){
				mChatInputLayout.setVisibility(View.GONE);
				initPageStatus(0);
			}else if(m.getPromptType() == MessagePromptType.DELETE_FORUM){
				mChatInputLayout.setVisibility(View.GONE);
				initPageStatus(5);
			}else if(null != mForum){
				initPageStatus(mForum.getJoinStatus());
			}
		}
	}
}
