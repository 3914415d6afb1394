/*
 * Frame that shows one user's profile: gender and age, name, the contact link to the viewer, and
 * how long ago a position was reported. It also shows location and distance, the avatar and up to
 * four forums. Each constructor shows what AppCache already holds, then starts a
 * UserNetworkManager request with a UserHandler, whose what 0 reply re-reads the cache and calls
 * updateViews again. The package-visible fields are what UserHandler and HintDismissListener use.
 * Tapping a forum icon toggles a hint with the forum's title.
 */
package com.dalvinix.groupchat.window;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvinix.core.model.common.User;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.async.UserNetworkManager;
import com.dalvinix.groupchat.db.ContactDBOperator;
import com.dalvinix.groupchat.im.manager.ServerClock;
import com.dalvinix.groupchat.model.StringPair;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.util.DateUtils;
import com.dalvinix.groupchat.view.GroupHintView;
import com.dalvinix.groupchat.view.avatar.GroupHeadView;
import com.dalvinix.groupchat.view.avatar.UserHeadView;

import java.util.List;

public final class UserWindow extends BaseFrame implements View.OnClickListener {
	private View contentView;
	private LinearLayout ageGenderLayout;
	private ImageView genderView;
	private TextView ageView;
	private TextView nameView;
	private TextView timeView;
	private TextView locationView;
	private UserHeadView headView;
	private LinearLayout groupLayout;
	private View emptyGroup;
	private TextView relationView;
	private GroupHeadView group1View;
	private GroupHeadView group2View;
	private GroupHeadView group3View;
	private GroupHeadView group4View;
	
	private Handler handler = new UserHandler(this);
	String userId;
	User user;
	ProgressBar loadingBar;
	
	GroupHintView hintView; 

	/**
	 * The cached copy wins, and the passed user is used only when the cache has nothing for that
	 * uid; the passed user must not be null.
	 */
	public UserWindow(Context context, User user) {
		super(context, 0, null, null);
		userId = user.getUid();
		this.user = AppCache.instance().getUserById(userId);
		if (this.user == null) {
			this.user = user;
		}
		updateViews();
		UserNetworkManager.newInstance(handler, 0, 1).processUserData(userId);
	}
	
	/**
	 * Starts from the id alone and shows the back icon only when needBack is true. With no cached
	 * user, the content stays invisible behind the loading bar until the handler refreshes it.
	 */
	public UserWindow(Context context, String userId, boolean needBack) {
		super(context, needBack ? R.drawable.window_back_icon : 0, null, null);
		this.userId = userId;
		user = AppCache.instance().getUserById(userId);
		if (user == null) {
			loadingBar.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.INVISIBLE);
		} else {
			updateViews();			
		}
		UserNetworkManager.newInstance(handler, 0, 1).processUserData(userId);		
  }
	
	/**
	 * Does nothing while user is null, which leaves the loading state in place. Otherwise it swaps
	 * the loading bar for the content and fills every field from user. It runs again each time the
	 * handler reloads the cache.
	 */
	final void updateViews() {		
		if(user != null) {
			loadingBar.setVisibility(View.INVISIBLE);
			contentView.setVisibility(View.VISIBLE);
			// A gender of "0" selects the age-gender layout and shows the female icon; any other
			// value shows the male icon.
			ageGenderLayout.setSelected(user.getGender().equals("0"));
			genderView.setBackgroundResource(user.getGender().equals("0")?R.drawable.img_female_icon:R.drawable.img_male_icon);
			ageView.setText(DateUtils.ageFromBirthday(user.getBirthday()));
			nameView.setText(user.getName());
			if(AppCache.instance().isMe(user.getUid())) {
				relationView.setVisibility(View.INVISIBLE);
			} else {
				relationView.setVisibility(View.VISIBLE);	
				SpannableString spannable = null;
				String name = "";
				List<StringPair> contacts;
				// Type 0 gets plain text. Types 1 and 2 read the first relation entry. When it
				// splits into exactly two comma-separated parts, the second is looked up as a
				// contact number, and the first match's second value becomes the name. Other types
				// leave the text unchanged.
				switch(user.getRelationType()) {
				case 0:
					relationView.setText("(Ta还不在你的朋友圈中…)");
					break;
				case 1:
					String[] infos1 = user.getRelationUser().get(0).split(",");
					if (infos1.length == 2) {
						contacts = ContactDBOperator.getInstance().getContactByNumber(infos1[1]);
						if (contacts != null && contacts.size() > 0)
							name = contacts.get(0).getSecond();
					}
					spannable = new SpannableString("(通讯录好友"+name+")");
					break;
				case 2:
					String[] infos2 = user.getRelationUser().get(0).split(",");
					if (infos2.length == 2) {
						contacts = ContactDBOperator.getInstance().getContactByNumber(infos2[1]);
						if (contacts != null && contacts.size() > 0)
							name = contacts.get(0).getSecond();
					}
					spannable = new SpannableString("(通讯录好友"+name+"的好友)");
					break;
				}
				if (spannable != null) {
					// Offset 6 is the length of the fixed prefix before the name, so only the name
					// is coloured. A three-character name spans 6 to 9, and an empty name gives an
					// empty span.
					spannable.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.default_color)), 6, 6 + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					relationView.setText(spannable);
				}
			}
			StringBuilder builder = new StringBuilder();					
			// The gap is counted in seconds, with a month as 30 days and a year as 12 such months.
			// For example, 7,200 gives 120 minutes, which is not under 60, so the hours branch
			// prints 2. A negative gap prints 0 seconds, and a publish time of zero or less prints
			// that the time is unknown.
			long publishTime = user.getGpstime();
			long nowTime = ServerClock.getInstance().getCurrentTime();
			long distance = 0;
			if (publishTime > 0) {		
				distance = nowTime - publishTime;
				if (distance < 0) {					
					builder.append("0秒前");
				} else if (distance < 60) {
					builder.append(distance).append("秒前");
				} else if ((distance/60) < 60 && (distance/60) > 0) {//分钟前
					builder.append(distance/60).append("分钟前");
				} else if ((distance/(60*60)) < 24&& (distance/(60*60)) > 0) {//小时前
					builder.append(distance/(60*60)).append("小时前");
				} else if ((distance/(60*60*24)) < 30 && (distance/(60*60*24)) > 0) {//天前
					builder.append(distance/(60*60*24)).append("天前");
				} else if ((distance/(60*60*24*30)) < 12 && (distance/(60*60*24*30)) > 0) {
					builder.append(distance/(60*60*24*30)).append("月前");
				} else if (distance/(60*60*24*30*12) > 0 ) {
					builder.append(distance/(60*60*24*30*12)).append("年前");
				}
			} else {
				builder.append("时间未知");
			}						
			timeView.setText(builder.toString());
			// Location and distance are joined as they come, so a null value shows as the text
			// null.
			locationView.setText(user.getLocation() + "  距离：" + user.getDistance());
			headView.displayImage(ToolHelper.getSoundAvatarUrl(user.getUid(), user.getAvatartime()));
			// A null forum array leaves the group views as they were. Only the first four forums
			// are shown; a slot without a forum is hidden.
			if (user.getForums() != null) {
				// An empty array shows the empty-group view in place of the row of icons.
				boolean hide = user.getForums().length==0;
				emptyGroup.setVisibility(hide ? View.VISIBLE : View.INVISIBLE);
				groupLayout.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
				if (!hide) {
					// Slot one is always shown here because the array is not empty. Later slots
					// are hidden when the array is shorter, so icons from an earlier, longer list
					// do not stay visible.
					if (user.getForums().length > 0) {
						group1View.setVisibility(View.VISIBLE);
						group1View.setForum(user.getForums()[0]);
					}					
					if (user.getForums().length >= 2) {
						group2View.setVisibility(View.VISIBLE);
						group2View.setForum(user.getForums()[1]);
					} else {
						group2View.setVisibility(View.INVISIBLE);
					}
					if (user.getForums().length >= 3) {
						group3View.setVisibility(View.VISIBLE);
						group3View.setForum(user.getForums()[2]);
					} else {
						group3View.setVisibility(View.INVISIBLE);
					}
					if (user.getForums().length >= 4) {
						group4View.setVisibility(View.VISIBLE);
						group4View.setForum(user.getForums()[3]);
					} else {
						group4View.setVisibility(View.INVISIBLE);
					}
				}
			}
		}		
	}

	@Override
	public final View createView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.user_frame_layout, null);
		timeView = (TextView)view.findViewById(R.id.timeView);
		ageView = (TextView)view.findViewById(R.id.userAge);
		genderView = (ImageView)view.findViewById(R.id.userGender);
		ageGenderLayout = (LinearLayout)view.findViewById(R.id.ageGenderLayout);
		headView = (UserHeadView)view.findViewById(R.id.headView);
		headView.setCorner(Float.MAX_VALUE, 0, false);
		locationView = (TextView)view.findViewById(R.id.loactionView);
		nameView = (TextView)view.findViewById(R.id.userName);
		relationView = (TextView)view.findViewById(R.id.relationView);
		groupLayout = (LinearLayout)view.findViewById(R.id.groupLayout);
		emptyGroup = view.findViewById(R.id.emptyGroup);
		contentView = view.findViewById(R.id.contentView);
		// loadingBar and the other views are assigned only here, and updateViews and the second
		// constructor read them.
		loadingBar = (ProgressBar)view.findViewById(R.id.loading);
		group1View = (GroupHeadView)view.findViewById(R.id.group1);
		group2View = (GroupHeadView)view.findViewById(R.id.group2);
		group3View = (GroupHeadView)view.findViewById(R.id.group3);
		group4View = (GroupHeadView)view.findViewById(R.id.group4);
		group1View.setClickListener(this);
		group2View.setClickListener(this);
		group3View.setClickListener(this);
		group4View.setClickListener(this);
		// hintView is shared with HintDismissListener, which hides it on any touch that reaches
		// the root view.
		hintView = (GroupHintView)view.findViewById(R.id.hint_text);
		view.setOnTouchListener(new HintDismissListener(this));
		return view;
	}
	
	@Override
	public final void onButtonClick(int buttonId) {
		switch(buttonId){
			// The back icon closes the frame.
			case ICON_BACK:
				dismiss();
				break;
		}
	}

	@Override
	public final void onClick(View view) {
		if(view == group1View) {
			if (!hintView.isAnchoredTo(view)&& !ToolHelper.isZeroOrEmpty(user.getForums()[0].getTitle())) {
				hintView.show(view, 0, group1View.getWidth() / 2, user.getForums()[0].getTitle());
			} else {
				hintView.hide();
			}
		} else if(view == group2View) {
			if (!hintView.isAnchoredTo(view)&& !ToolHelper.isZeroOrEmpty(user.getForums()[1].getTitle())) {
				hintView.show(view, group1View.getRight(), group2View.getLeft() + group2View.getWidth() / 2, user.getForums()[1].getTitle());
			} else {
				hintView.hide();
			}
		}else if(view == group3View) {
			if (!hintView.isAnchoredTo(view)&& !ToolHelper.isZeroOrEmpty(user.getForums()[2].getTitle())) {
				hintView.show(view, group1View.getRight(), group3View.getLeft() + group3View.getWidth() / 2, user.getForums()[2].getTitle());
			} else {
				hintView.hide();
			}
		}
		else if(view == group4View) {
			if (!hintView.isAnchoredTo(view)&& !ToolHelper.isZeroOrEmpty(user.getForums()[3].getTitle())) {
				hintView.show(view, group1View.getRight(), group4View.getLeft() + group4View.getWidth() / 2, user.getForums()[3].getTitle());
			} else {
				hintView.hide();
			}
		}
	} 
}
