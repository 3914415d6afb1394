/*
 * Grid adapter for one page of MembersFrame.members; page p covers members p*6 through p*6+5.
 */
package com.dalvinix.groupchat.window;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvinix.core.model.common.User;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.view.avatar.UserHeadView;

final class MemberPageAdapter extends BaseAdapter {
	
	final MembersFrame frame;
	private int page;
	
	public MemberPageAdapter(MembersFrame frame, int page) {
		this.frame = frame;
		this.page = page;
	}

	@Override
	public final int getCount() {
		// Example with 14 members: page 1 gives 12 > 14 false, so 6 items; page 2 gives 18 > 14,
		// so 14 - 12 = 2 items.
		return (page + 1) * 6 > frame.members.size() ? frame.members.size() - page * 6 : 6;
	}

	@Override
	public final Object getItem(int position) {
		return getMember(position);
	}

	@Override
	public final long getItemId(int position) {
		return toMemberIndex(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled view is given; the avatar view is then reset fully for
		// each position.
		if (convertView == null) {
			convertView = LayoutInflater.from(frame.getContext()).inflate(R.layout.members_item_layout, null);
		}
		final UserHeadView userView = (UserHeadView) convertView.findViewById(R.id.memberView);
		userView.setCorner(Float.MAX_VALUE, 1, true);
		final User u = getMember(position);
		// Relation type 0 gets white; any other type gets the app's default colour.
		userView.setNormalColor(u.getRelationType() == 0 ? Color.WHITE : frame.getContext().getResources().getColor(R.color.default_color));
		// Covered members show a fixed placeholder image instead of loading their avatar.
		if (u.isFaceCovered()) {
			userView.setImageResource(R.drawable.img_user_cover);
		} else {
			userView.displayForumImage(u.getUid(), u.getAvatartime());
		}
		return convertView;
	}
	
	private int toMemberIndex(int pos) {
		return page * 6 + pos;
	}
	
	public final User getMember(int pos) {
		return frame.members.get(toMemberIndex(pos));
	}

}
