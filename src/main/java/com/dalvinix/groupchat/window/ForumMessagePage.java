/*
 * Shows one forum an application was made to: the creator's voice or text post, up to three member
 * heads, the creation time and the location. loadForum takes the forum from AppCache, or else
 * shows a loading view and asks ForumNetworkManager to fetch it; ForumMessageHandler then calls
 * showForum. Member heads and the more button push UserWindow or MembersFrame onto the frame
 * stack. The right button sends the cancel request handled by CancelApplyListener.
 */
package com.dalvinix.groupchat.window;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvinix.core.model.common.Forum;
import com.dalvinix.core.model.common.User;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.api.ForumApi;
import com.dalvinix.groupchat.async.ForumNetworkManager;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.util.DateUtils;
import com.dalvinix.groupchat.view.avatar.UserHeadView;
import com.dalvinix.groupchat.view.soundview.RoundProgressLayout;

import java.util.List;

public final class ForumMessagePage extends BaseFrame implements View.OnClickListener {

	/**
	 * Package-visible so CancelApplyListener and ForumNetworkManager can deliver messages to
	 * ForumMessageHandler.
	 */
	Handler handler = new ForumMessageHandler(this);
	private View soundEventView;
	private View textEventView;
	private TextView timeView;
	private TextView textView;
	private View soundHeadLayout;
	private View textHeadLayout;
	private UserHeadView userHeadView;
	/**
	 * loadingView, contentView and dissolvedView are package-visible because ForumMessageHandler
	 * and DissolvedHideRunnable toggle them.
	 */
	ProgressBar loadingView;
	View contentView;
	private TextView locationView;
	private View waitView;
	private RoundProgressLayout soundProgressLayout;
	private UserHeadView head1View, head2View, head3View;
	private ImageView moreButton;
	TextView dissolvedView;

	/**
	 * Set by loadForum to either the cached forum or the passed one, and read by the click
	 * handlers and both listeners.
	 */
	Forum forum;

	public ForumMessagePage(Context context) {
		super(context, 0, null, "不想去了");
	}

	@Override
	public View createView(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.message_frame_layout, null);

		this.waitView = v.findViewById(R.id.wait);

		this.moreButton = (ImageView) v.findViewById(R.id.more);

		this.head1View = (UserHeadView) v.findViewById(R.id.user1);
		this.head2View = (UserHeadView) v.findViewById(R.id.user2);
		this.head3View = (UserHeadView) v.findViewById(R.id.user3);

		head1View.setCorner(Float.MAX_VALUE, 1, true);
		head2View.setCorner(Float.MAX_VALUE, 1, true);
		head3View.setCorner(Float.MAX_VALUE, 1, true);

		this.soundEventView = v.findViewById(R.id.soundEventView);
		this.textEventView = v.findViewById(R.id.textEventView);
		this.timeView = (TextView) v.findViewById(R.id.timeView);
		this.locationView = (TextView) v.findViewById(R.id.loactionView);
		this.soundProgressLayout = (RoundProgressLayout) v.findViewById(R.id.roundProgressLayout);

		this.soundEventView.setOnClickListener(this);
		this.textEventView.setOnClickListener(this);
		this.moreButton.setOnClickListener(this);

		this.loadingView = (ProgressBar) v.findViewById(R.id.loading);
		this.dissolvedView = (TextView) v.findViewById(R.id.dissolved);
		this.contentView = v.findViewById(R.id.contentView);

		head1View.setOnClickListener(this);
		head2View.setOnClickListener(this);
		head3View.setOnClickListener(this);

		soundHeadLayout = v.findViewById(R.id.sound_head_layout);
		textHeadLayout = v.findViewById(R.id.text_head_layout);
		userHeadView = (UserHeadView) v.findViewById(R.id.user_head);

		userHeadView.setCorner(Float.MAX_VALUE, 0, false);

		textView = (TextView) v.findViewById(R.id.text_view);

		return v;
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while the frame is not active.
		if (!this.active)
			return;
		switch (v.getId()) {
			case R.id.more:
			{
				MembersFrame mf = new MembersFrame(this.getContext(), true);
				mf.loadMembers(forum);
				pushFrame(mf);
				break;
			}
			case R.id.user1:
			{
				// Indexes members directly. Each head view is visible only when the member count
				// exceeds its index, as set in showForum.
				pushFrame(new UserWindow(getContext(), forum.getMembers().get(0).getUid(), true));
				break;
			}
			case R.id.user2:
			{
				pushFrame(new UserWindow(getContext(), forum.getMembers().get(1).getUid(), true));
				break;
			}
			case R.id.user3:
			{
				pushFrame(new UserWindow(getContext(), forum.getMembers().get(2).getUid(), true));
				break;
			}
		}
	}

	@Override
	public void onButtonClick(int button) {
		// The right button cancels the application. Playback stops for every button.
		if (button == BUTTON_RIGHT) {
			ForumApi.unApplyForum(this.forum.getId(), new CancelApplyListener(this));
		}
		this.soundProgressLayout.stopIfPlaying();
	}

	@Override
	protected void reset() {
		// The base reset runs first, then any sound still playing is stopped.
		super.reset();
		this.soundProgressLayout.stopIfPlaying();
	}

	public void loadForum(Forum forum) {
		// The cached copy is preferred over the forum passed in.
		this.forum = AppCache.instance().getForumById(forum.getId());
		if (this.forum == null) {
			// keep the passed forum so its id is available until the full data arrives
			this.forum = forum;
			this.loadingView.setVisibility(View.VISIBLE);
			this.contentView.setVisibility(View.INVISIBLE);
			// ForumMessageHandler answers messages 0 and 1 by reading the forum from the cache
			// again, and message 2 by showing the dissolved notice.
			ForumNetworkManager.newInstance(handler, 0, 1, 2).processForumData(
					forum.getId());
		} else {
			showForum(this.forum);
		}
	}

	/**
	 * Called directly from loadForum, or from the handler once data arrives. A null forum is
	 * ignored, and the loading view stays as it was.
	 */
	void showForum(Forum forum) {
		if (forum != null) {
			this.loadingView.setVisibility(View.INVISIBLE);
			this.contentView.setVisibility(View.VISIBLE);
			// An empty or zero title selects the voice layout, fed with the creator's avatar and
			// the forum's speech. Otherwise the title text is shown beside the creator's avatar.
			// Either layout's event view appears only when getIsRelated is 1.
			if (ToolHelper.isZeroOrEmpty(forum.getTitle())) {
				this.soundHeadLayout.setVisibility(View.VISIBLE);
				this.textHeadLayout.setVisibility(View.INVISIBLE);
				this.soundProgressLayout.setImageUrl(ToolHelper.getSoundAvatarUrl(forum.getUser().getUid(), forum
						.getUser().getAvatartime()), !ToolHelper.isZeroOrEmpty(forum.getSpeech()));
				this.soundProgressLayout.setSource(forum.getId(), forum.getSpeech());
				this.soundEventView.setVisibility(forum.getIsRelated() == 1 ? View.VISIBLE : View.GONE);
			} else {
				this.soundHeadLayout.setVisibility(View.INVISIBLE);
				this.textHeadLayout.setVisibility(View.VISIBLE);
				this.userHeadView.displayForumImage(forum.getUser().getUid(), forum.getUser().getAvatartime());
				this.textView.setText(forum.getTitle());
				this.textEventView.setVisibility(forum.getIsRelated() == 1 ? View.VISIBLE : View.GONE);
			}
			// The head count comes from getMemberCount, while uids and images come from the
			// members list, so the list needs at least as many entries, up to three, as the count.
			int count = forum.getMemberCount();
			List<User> members = forum.getMembers();
			if (members != null) {
				if (count > 0) {
					// Relation type 0 uses white; other types use default_color.
					this.head1View.setNormalColor(members.get(0).getRelationType() == 0 ? Color.WHITE : this.getContext()
							.getResources().getColor(R.color.default_color));
					this.head1View.setVisibility(View.VISIBLE);
					this.head1View.displayForumImage(members.get(0).getUid(), members.get(0).getAvatartime());
				} else {
					this.head1View.setVisibility(View.GONE);
				}
				if (count > 1) {
					this.head2View.setNormalColor(members.get(1).getRelationType() == 0 ? Color.WHITE : this.getContext()
							.getResources().getColor(R.color.default_color));
					this.head2View.setVisibility(View.VISIBLE);
					this.head2View.displayForumImage(members.get(1).getUid(), members.get(1).getAvatartime());
				} else {
					this.head2View.setVisibility(View.GONE);
				}
				if (count > 2) {
					this.head3View.setNormalColor(members.get(2).getRelationType() == 0 ? Color.WHITE : this.getContext()
							.getResources().getColor(R.color.default_color));
					this.head3View.setVisibility(View.VISIBLE);
					this.head3View.displayForumImage(members.get(2).getUid(), members.get(2).getAvatartime());
				} else {
					this.head3View.setVisibility(View.GONE);
				}
				// Example: a count of 2 shows heads 1 and 2 and hides head 3, the wait view and
				// the more button. A count of 4 shows all three heads and the more button.
				this.waitView.setVisibility(count > 1 ? View.GONE : View.VISIBLE);
				this.moreButton.setVisibility(count > 3 ? View.VISIBLE : View.GONE);
			}
			// ctime is parsed with Long.valueOf, so it must be a decimal number string or a
			// NumberFormatException is thrown.
			this.timeView.setText(DateUtils.formatRelativeTime(Long.valueOf(forum.getCtime())));
			this.locationView.setText(forum.getUser().getLocation() + "  距离：" + forum.getDistance());
		}
	}
}
