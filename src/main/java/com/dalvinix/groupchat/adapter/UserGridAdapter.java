/*
 * Shows a grid of users: each cell has an avatar loaded from a small-avatar URL, the name, and a
 * state badge with an optional shadow. setUsers copies the given users into the adapter's own list
 * and refreshes the grid. getView binds one user per cell through a UserViewHolder kept as the
 * cell's tag.
 */
package com.dalvinix.groupchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvinix.core.model.common.User;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.util.ImageHelper;
import com.dalvinix.groupchat.view.avatar.UserHeadView;

import java.util.ArrayList;
import java.util.List;

public final class UserGridAdapter extends BaseAdapter {
	/** 上下文环境 **/
	private Context context;

	/**
	 * Created here and only cleared and refilled by setUsers, so it is never null.
	 */
	private List<User> users = new ArrayList<User>();

	/**
	 * Reassigned on every getView call; like currentUser, it only refers to the cell bound last.
	 */
	private UserViewHolder holder;

	private User currentUser;

	public UserGridAdapter(Context context) {
		this.context = context;
	}

	public User getUser(int position) {
		return this.users.get(position);
	}

	public void setUsers(List<User> users) {
		this.users.clear();
		this.users.addAll(users);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (this.users == null ? 0 : this.users.size());
	}

	@Override
	public Object getItem(int position) {
		return getUser(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_grid_push_layout, null);
			holder = new UserViewHolder(this);
			holder.avatarView = (UserHeadView) convertView
					.findViewById(R.id.avatar);
			holder.stateView = (ImageView) convertView.findViewById(R.id.state);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.shadowView = (ImageView) convertView
					.findViewById(R.id.shadow);
			convertView.setTag(holder);
		} else {
			holder = (UserViewHolder) convertView.getTag();
		}

		// A null entry skips all binding, so the cell keeps what the inflated or recycled view
		// already shows.
		if (users.get(position) != null) {
			currentUser = users.get(position);
			ImageHelper.displayUserAvatar(
					holder.avatarView,
					ToolHelper.getSmallAvatarUrl(currentUser.getUid(),
							currentUser.getAvatartime()));
			holder.avatarView.setCorner(Float.MAX_VALUE, 0, false);
			holder.nameView.setText(currentUser.getName());
			// State 2 shows the invalid badge with the shadow, state 1 shows the new badge without
			// it, and any other state hides both. Each branch sets both views so recycled cells
			// don't keep old badges.
			if (currentUser.getState() == 2) {
				holder.stateView.setVisibility(View.VISIBLE);
				holder.stateView
						.setBackgroundResource(R.drawable.ic_invalid);
				holder.shadowView.setVisibility(View.VISIBLE);
			} else if (currentUser.getState() == 1) {
				holder.stateView.setVisibility(View.VISIBLE);
				holder.stateView
						.setBackgroundResource(R.drawable.ic_new);
				holder.shadowView.setVisibility(View.GONE);
			} else {
				holder.stateView.setVisibility(View.GONE);
				holder.shadowView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
}
