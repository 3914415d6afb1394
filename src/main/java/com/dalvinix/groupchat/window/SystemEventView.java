/*
 * Shows one system event message as a two-button frame. The linked forum is drawn either as a
 * voice event or as a titled text event, with up to three member avatars. bindEvent must follow
 * createView: it clears the per-message flags, binds any cached forum at once, and starts a
 * network refresh. EventMessageHandler writes the result of that refresh back into currentForum,
 * forumLoaded and isDissolved. One button joins the forum, or first shows a rule window. The other
 * button, and a dissolved event, delete the stored message and dismiss the frame. The voice clip
 * plays at most once per bound message.
 */
package com.dalvinix.groupchat.window;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvinix.core.model.common.Forum;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.im.SystemBisEventMessage;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.activity.DoubanEventInfoActivity;
import com.dalvinix.groupchat.api.ForumApi;
import com.dalvinix.groupchat.async.ForumNetworkManager;
import com.dalvinix.groupchat.db.ForumDBOperator;
import com.dalvinix.groupchat.db.MessageDBOperator;
import com.dalvinix.groupchat.model.ForumRelationType;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.util.DateUtils;
import com.dalvinix.groupchat.util.NetworkUtils;
import com.dalvinix.groupchat.util.ToastUtils;
import com.dalvinix.groupchat.view.avatar.UserHeadView;
import com.dalvinix.groupchat.view.soundview.RoundProgressLayout;

import java.util.List;

/**
 * 新的活动
 */
public final class SystemEventView extends BaseFrame implements View.OnClickListener {
	private UserHeadView userView1, userView2, userView3,textHeadView;
    TextView dissolvedView;
    private TextView textView;
    View contentView;
    private View soundEventView,textEventView,soundHeadLayout,textHeadLayout;
    private ImageView moreView;
    private View waitView;
    ProgressBar loadingView;
    private RoundProgressLayout progressLayout;

    private TextView timeView, locationView;
    SystemBisEventMessage eventMessage;
    
    private int joinAttempts;
	private boolean soundStarted;
    /**
     * Package-private so that EventMessageHandler can set them.
     */
    boolean isDissolved,forumLoaded;
    private boolean isSoundEvent;
    
    /**
     * Taken from the cache by bindEvent, so it may be null until the handler replaces it after the
     * network load.
     */
    Forum currentForum;
    /**
     * Created with the no-argument Handler constructor, so it uses the Looper of the thread that
     * builds this view.
     */
    Handler handler = new EventMessageHandler(this);

    public SystemEventView(Context context) {
        super(context, 0, "不想去", "想去");
    }

    @Override
    public final View createView(LayoutInflater inflater) {
        // The root is what gets returned; the contentView field holds the inner
        // R.id.contentView, which is hidden while loading.
        View view = inflater.inflate(R.layout.message_frame_layout, null);
        waitView = view.findViewById(R.id.wait);
        moreView = (ImageView) view.findViewById(R.id.more);
        userView1 = (UserHeadView) view.findViewById(R.id.user1);
        userView2 = (UserHeadView) view.findViewById(R.id.user2);
        userView3 = (UserHeadView) view.findViewById(R.id.user3);
        userView1.setCorner(Float.MAX_VALUE, 1, true);
        userView2.setCorner(Float.MAX_VALUE, 1, true);
        userView3.setCorner(Float.MAX_VALUE, 1, true);

        soundEventView = view.findViewById(R.id.soundEventView);
        textEventView = view.findViewById(R.id.textEventView);
        timeView = (TextView) view.findViewById(R.id.timeView);
        locationView = (TextView) view.findViewById(R.id.loactionView);
        progressLayout = (RoundProgressLayout) view.findViewById(R.id.roundProgressLayout);


        soundEventView.setOnClickListener(this);
        textEventView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        userView1.setOnClickListener(this);
        userView2.setOnClickListener(this);
        userView3.setOnClickListener(this);

        loadingView = (ProgressBar) view.findViewById(R.id.loading);
        dissolvedView = (TextView) view.findViewById(R.id.dissolved);
        this.contentView = view.findViewById(R.id.contentView);
        
        this.soundHeadLayout = view.findViewById(R.id.sound_head_layout);
        this.textHeadLayout = view.findViewById(R.id.text_head_layout);
        
        textHeadView = (UserHeadView) view.findViewById(R.id.user_head);
        textHeadView.setCorner(Float.MAX_VALUE, 0, false);
        textView = (TextView) view.findViewById(R.id.text_view);
        return view;
    }

    @Override
    protected final void reset() {
        super.reset();
        // Stops a voice clip still playing so it does not outlive the reset.
        progressLayout.stopIfPlaying();
    }

    @Override
    public final void onButtonClick(int buttonId) {
        switch (buttonId) {
            case BUTTON_RIGHT:
                // A dissolved event ignores the join button.
                if (!this.isDissolved) {
                	if (!NetworkUtils.isNetworkAvailable(getContext())) {
                		ToastUtils.showToastResId(R.string.net_none);
					}else {
						// The rule window replaces the join request only if it was never shown and
						// exactly one APPLY forum exists for today. Example: with one applied
						// forum today, the first press shows the rule and sets the flag, and the
						// second press sends the join request.
						if (!AppCache.instance().isShowSnatchRuleOnce()
								&& ForumDBOperator.getInstance()
														.getTodayForumsByType(
																ForumRelationType.APPLY)
														.size() == 1) {
							RuleWindow frame = new RuleWindow(getContext());
							frame.setTexts("坐等抢人",
									"每天只能加入一个朋友发起的活动，选择多个“想去”之后，哪个活动最先邀请你加入，当天你将不能再加入其他活动。",
									"ps：退出当日活动，\n　　可以继续加入新的活动。");
							pushFrame(frame);
							AppCache.instance().setShowSnatchRuleOnce(
									true);
						} else {
							joinAttempts++;
							showProgress();
							// The outcome of the join request goes to JoinEventListener;
							// showProgress runs first so the wait is visible.
							ForumApi.getInstance().joinForum(
									eventMessage.getForum().getId(),
									new JoinEventListener(this));
						}
					}
				}
                break;
            case BUTTON_LEFT:
            	deleteEventMessage();
                break;
        }
    }
    /**
     * A null forum leaves the view as it is, so the loading state stays.
     */
    void bindForum(Forum forum){
    	if (forum != null) {
    		loadingView.setVisibility(View.INVISIBLE);
    		contentView.setVisibility(View.VISIBLE);
    		// A forum whose title is zero or empty is treated as a voice event.
    		isSoundEvent = ToolHelper.isZeroOrEmpty(forum.getTitle());
    		if (isSoundEvent) {
    			this.soundHeadLayout.setVisibility(View.VISIBLE);
    			this.textHeadLayout.setVisibility(View.INVISIBLE);
    			//声音活动，如果声音为空则为下载状态
    			progressLayout.setImageUrl(ToolHelper.getSmallAvatarUrl(forum.getUser().getUid(), forum.getUser().getAvatartime()),!ToolHelper.isZeroOrEmpty(forum.getSpeech()));
    			progressLayout.setSource(forum.getId(), forum.getSpeech());
			    // Playback needs the network result (forumLoaded), an active frame and a non-empty
			    // speech. soundStarted keeps a later rebind from playing the clip again.
			    if (forumLoaded && !soundStarted && active && !ToolHelper.isZeroOrEmpty(forum.getSpeech())) {
			    	soundStarted = true;
			    	progressLayout.playAudio();
			    }
			    // The tappable event area is shown only when getIsRelated() is 1; onClick opens
			    // the Douban page from it.
			    soundEventView.setVisibility(forum.getIsRelated() ==1 ?  View.VISIBLE : View.GONE);
			}else {
				this.soundHeadLayout.setVisibility(View.INVISIBLE);
				this.textHeadLayout.setVisibility(View.VISIBLE);
				textHeadView.displayForumImage(forum.getUser().getUid(), forum.getUser().getAvatartime());
				textView.setText(forum.getTitle());
				textEventView.setVisibility(forum.getIsRelated() == 1 ? View.VISIBLE:View.GONE);
			}
			// The count, not the list size, decides which avatars are shown, and the list is read
			// by index 0 to 2. Example: count 2 shows user1 and user2, hides user3, hides the wait
			// view and hides the more button. Count 5 shows all three avatars plus the more
			// button.
			int count = forum.getMemberCount();
			List<User> users = forum.getMembers();
			// If members is null, the avatar, wait and more views keep their previous state.
			if (users != null) {
				if (count > 0) {
					// Members with relation type 0 get white as their normal color; any other type
					// gets default_color.
					userView1.setNormalColor(users.get(0).getRelationType() == 0 ? Color.WHITE : getContext().getResources().getColor(R.color.default_color));
					userView1.setVisibility(View.VISIBLE);
					userView1.displayForumImage(users.get(0).getUid(), users.get(0).getAvatartime());
				} else {
					userView1.setVisibility(View.GONE);
				}
				if (count > 1) {
					userView2.setNormalColor(users.get(1).getRelationType() == 0 ? Color.WHITE
							: getContext().getResources().getColor(
									R.color.default_color));
					userView2.setVisibility(View.VISIBLE);
					userView2.displayForumImage(users.get(1).getUid(), users
							.get(1).getAvatartime());
				} else {
					userView2.setVisibility(View.GONE);
				}
				if (count > 2) {
					userView3.setNormalColor(users.get(2).getRelationType() == 0 ? Color.WHITE
							: getContext().getResources().getColor(
									R.color.default_color));
					userView3.setVisibility(View.VISIBLE);
					userView3.displayForumImage(users.get(2).getUid(), users
							.get(2).getAvatartime());
				} else {
					userView3.setVisibility(View.GONE);
				}
				waitView.setVisibility(count > 1 ? View.GONE : View.VISIBLE);
				moreView.setVisibility(count > 3 ? View.VISIBLE : View.GONE);
			}
			if (forum.getCtime() != null)
				timeView.setText(DateUtils.formatRelativeTime(Long.valueOf(forum.getCtime())));
			locationView.setText(forum.getUser().getLocation()+"  距离："+forum.getDistance());
		}
    }
    /**
     * Shared by the left button, handler code 2 and DeleteEventRunnable. It removes the stored
     * message before dismissing the frame.
     */
    final void deleteEventMessage() {
        MessageDBOperator.getInstance().delBisEventMsg(eventMessage);
        dismiss();
    }

    public final void bindEvent(SystemBisEventMessage message) {
    	// Resetting these flags lets a reused view show a new message and play its clip again.
    	forumLoaded = soundStarted = isDissolved = false;
    	eventMessage = message;
    	loadingView.setVisibility(View.VISIBLE);
        // A cache hit renders at once; a miss keeps the spinner and hides the content until the
        // handler rebinds.
        Forum forum = AppCache.instance().getForumById(eventMessage.getForum().getId());
        if (forum == null) {
        	loadingView.setVisibility(View.VISIBLE);
        	contentView.setVisibility(View.INVISIBLE);
        }else {
        	bindForum(forum);
        }
        currentForum = forum;
        // Passes the handler with codes 0, 1 and 2, which EventMessageHandler.handleMessage
        // dispatches on.
        ForumNetworkManager.newInstance(handler, 0, 1, 2)
              .processForumData(message.getForum().getId());
    }

	@Override
	protected final void activate() {
		super.activate();
		if (isDissolved) {
			//活动已解散，延迟删除本条消息
			dissolvedView.postDelayed(new DeleteEventRunnable(this),
					500);
		} else {
			// Starts a clip that was loaded while the frame was inactive, since bindForum plays
			// only when active.
			if (isSoundEvent && forumLoaded && !soundStarted && currentForum != null && !ToolHelper.isZeroOrEmpty(currentForum.getSpeech())) {
				progressLayout.playAudio();
				soundStarted = true;
			}
		}
	}

    @Override
    protected final void onReturn() {
        super.onReturn();
        // Returning past this frame also deletes the stored event message from the database.
        MessageDBOperator.getInstance().delBisEventMsg(eventMessage);
    }

    @Override
    public final void onClick(View v) {
        // Clicks on an inactive frame are ignored.
        if (!active) {
            return;
        }
        if (v == moreView) {
            MembersFrame frame = new MembersFrame(getContext(), true);
            frame.loadMembers(currentForum);
            pushFrame(frame);
        } else if (v == userView1) {
            // Each avatar view opens the member at the same index it was bound from in bindForum.
            pushFrame(new UserWindow(getContext(), currentForum.getMembers().get(0).getUid(), true));
        } else if (v == userView2) {
            pushFrame(new UserWindow(getContext(), currentForum.getMembers().get(1).getUid(), true));
        } else if (v == userView3) {
            pushFrame(new UserWindow(getContext(), currentForum.getMembers().get(2).getUid(), true));
        } else if (v == soundEventView || v == textEventView) {
        	// Only forums with source "douban" open a page, passing getSourceId() as
        	// "douban_event_id"; clicks on other sources do nothing.
        	if ("douban".equals(currentForum.getSource())) {
        		Intent intent = new Intent(getContext(),DoubanEventInfoActivity.class);
        		intent.putExtra("douban_event_id", currentForum.getSourceId());
        		getContext().startActivity(intent);
			}
        }
    }
}
