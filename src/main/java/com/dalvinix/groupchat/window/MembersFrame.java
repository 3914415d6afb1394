/*
 * Panel that lists a forum's members in pages of six. loadMembers sends the members request
 * through ForumApi with a MembersRequestListener, and keeps a location line for later. The
 * listener then calls showMembers, which copies the list, builds one GridView page per six
 * members, shows the content and sets the page indicator and location text. Swiping pages moves
 * the indicator. Tapping a member pushes a UserWindow for that user, but only while this frame is
 * active.
 */
package com.dalvinix.groupchat.window;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.http.RequestMap;
import com.dalvinix.core.model.common.Forum;
import com.dalvinix.core.model.common.User;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.adapter.MembersPagerAdapter;
import com.dalvinix.groupchat.api.ForumApi;
import com.dalvinix.groupchat.util.ToastUtils;
import com.dalvinix.groupchat.view.ViewPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 群用户面板
 */
public final class MembersFrame extends BaseFrame implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {

	private String title;
	private ViewPager viewPager;
	private MembersPagerAdapter pagerAdapter;
	private ViewPageIndicator pageIndicator;
	private TextView locationView;
	private List<View> pages;
	
	List<User> members = new ArrayList<User>();
	
	View contentView;
	ProgressBar loadingBar;
	
	public MembersFrame(Context context, boolean backButton) {
		// Both button texts are null, so no bottom bar shows; an icon id of 0 also hides the back
		// icon.
		super(context, backButton ? R.drawable.window_back_icon : 0, null, null);
	}

	@Override
	public final View createView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.members_frame_layout, null);
		contentView = view.findViewById(R.id.contentView);
		loadingBar = (ProgressBar)view.findViewById(R.id.loading);
		pageIndicator = (ViewPageIndicator)view.findViewById(R.id.pageIndicator);
		locationView = (TextView)view.findViewById(R.id.loactionView);
		viewPager = (ViewPager)view.findViewById(R.id.viewPager);
		pages = new ArrayList<View>();
		pagerAdapter = new MembersPagerAdapter(pages);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		return view;
	}

	@Override
	public final void onButtonClick(int type) {
		switch (type) {
		case ICON_BACK:
			dismiss();
			break;
		default:
			break;
		}
	}
	
	public final void loadMembers(Forum forum) {
		RequestMap request = new RequestMap();
		request.put("id",forum.getId());
		request.put("type","1");
		ForumApi.getInstance().getForumMembers(request, new MembersRequestListener(this));
		
		// Stored now, but shown only when showMembers runs.
		title = "武汉市 武昌区  距离："+forum.getUser().getDistance();
	}
	
	public final void showMembers(List<User> list) {
		members.clear();
		members.addAll(list);
		// Rounds up: 14 members give 14 / 6 = 2 plus 1 for the remainder, so 3 pages.
		int pageSize = 6, pageCount = members.size() / pageSize + (members.size() % pageSize > 0 ? 1 : 0), i = 0;
		while (i < pageCount) {
			// Pages are appended to the list pagerAdapter holds, then notifyDataSetChanged makes
			// the pager pick them up.
			pages.add(initPage(i++));
		}
		contentView.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.INVISIBLE);
		pageIndicator.setPageCount(pageCount);
		pagerAdapter.notifyDataSetChanged();
		locationView.setText(title);
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public final void onPageSelected(int page) {
		pageIndicator.setSelectedPage(page);
	}
	
	private View initPage(int page) {
		GridView gridview = (GridView) LayoutInflater.from(getContext()).inflate(R.layout.members_page_layout, null);
		gridview.setAdapter(new MemberPageAdapter(this, page));
		gridview.setOnItemClickListener(this);
		return gridview;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps are ignored unless this frame is active, which needs it on top of a started card at
		// level 0.
		if (active) {
			// The parent's adapter is that page's MemberPageAdapter, so position is mapped through
			// the page offset.
			User user = ((MemberPageAdapter) parent.getAdapter()).getMember(position);
			if (user.isFaceCovered()) {
				// Members with a covered face get a toast instead of a profile window.
				ToastUtils.showToast("此人已蒙面");
			} else {
				pushFrame(new UserWindow(getContext(), user.getUid(), true));
			}
		}
	}

}
