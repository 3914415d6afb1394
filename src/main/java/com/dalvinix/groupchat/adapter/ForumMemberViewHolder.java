/*
 * Holds the avatar, name and delete icon of one member grid cell, stored in the cell's tag for
 * reuse.
 */
package com.dalvinix.groupchat.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.dalvinix.groupchat.view.avatar.UserHeadView;

final class ForumMemberViewHolder {

    UserHeadView avatar;
    TextView name;
    ImageView deleteIcon;
    final ForumMemberAdapter adapter;

    ForumMemberViewHolder(ForumMemberAdapter m) {
        adapter = m;
    }
}
