/*
 * Lays out forum members as grid cells. setMembers swaps the list and mode flags, clears the
 * avatar cache and refreshes; getView binds each cell through a ForumMemberViewHolder kept in the
 * view's tag. Entries with cell type 1 or 2 are the delete and add tiles, and the rest are
 * members. Outside edit mode every non-null entry, tile or not, is drawn as an avatar with a name.
 * In edit mode the tiles show their button images, and in delete mode they are hidden while
 * members stay visible.
 */
package com.dalvinix.groupchat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.model.MemberEntry;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.util.ImageHelper;
import com.dalvinix.groupchat.view.avatar.UserHeadView;

import java.util.HashMap;
import java.util.List;

public final class ForumMemberAdapter extends BaseAdapter {

    private List<MemberEntry> members;
    private Context context;
    /**
     * Chooses between the plain avatar branch and the tile-aware edit branch of getView.
     */
    private boolean inEditMode;
    /**
     * Delete icons show only while this is set, and in edit mode it also hides the add and delete
     * tiles.
     */
    private boolean deleteEnabled;
    /**
     * Scratch value reused by every getView call; only the value just computed matters.
     */
    private String imageUrl;
    /**
     * Maps each cell to the avatar URL it shows; a cell already showing the URL is not loaded or
     * styled again, and a tile leaves its cell out. Cleared in setMembers, so a new list reloads
     * every avatar.
     */
    private HashMap<View, String> imageUrlPool = new HashMap<View, String>();

    public ForumMemberAdapter(Context c) {
        context = c;
    }

    public void setMembers(List<MemberEntry> ms, boolean editMode,
            boolean deleteMode) {
        members = ms;
        inEditMode = editMode;
        deleteEnabled = deleteMode;
        imageUrlPool.clear();
        notifyDataSetChanged();
    }

    public boolean isDeleteEnabled() {
        return deleteEnabled;
    }

    @Override
    public int getCount() {
        // Zero rows until setMembers supplies a list.
        return members == null ? 0 : members.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are read from members directly, so getItem and getItemId return placeholders.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ForumMemberViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_grid_forum_user_layout, null);
            holder = new ForumMemberViewHolder(this);
            holder.avatar = (UserHeadView) convertView.findViewById(R.id.avatar);
            holder.deleteIcon = (ImageView) convertView
                    .findViewById(R.id.delete);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ForumMemberViewHolder) convertView.getTag();
        }
        MemberEntry memberEntry = members.get(position);
        // A null entry returns the cell untouched, still showing whatever it held before.
        if (memberEntry == null) {
            return convertView;
        }
        // The current user's cell and both tiles never get a delete icon; any other member shows
        // it only when deleteEnabled. Tile entries still need a user, because the uid is read
        // first.
        String curUId = AppCache.instance().getCurUser().getUid();

        // 不是自己且不是添加/删除按钮，则可删除
        if (memberEntry.getUser().getUid().equals(curUId) || members.get(position).getCellType() == 1 || members.get(position).getCellType() == 2) {
            holder.deleteIcon.setVisibility(View.GONE);
        } else {
            holder.deleteIcon.setVisibility(deleteEnabled ? View.VISIBLE : View.GONE);
        }

        if (!inEditMode) { // 不是编辑模式，显示普通
            imageUrl = ToolHelper.getSmallAvatarUrl(memberEntry.getUser().getUid(), memberEntry.getUser().getAvatartime());
            // Skips reloading and restyling when this cell already shows the same URL. The pool is
            // keyed by the cell view itself.
            if (!imageUrl.equals(imageUrlPool.get(convertView))) {
                imageUrlPool.put(convertView, imageUrl);
                holder.avatar.displayImage(imageUrl);
                // Relation type 0 gets a white ring, any other type default_color.
                holder.avatar.setNormalColor(memberEntry.getUser().getRelationType() == 0 ? Color.WHITE
                        : context.getResources().getColor(
                                R.color.default_color));
                holder.avatar.setCorner(2.0f, 1, true);
            }
            holder.name.setText(memberEntry.getUser().getName());
            holder.name.setVisibility(View.VISIBLE);
            holder.avatar.setVisibility(View.VISIBLE);
            // Reset because delete mode may have set a recycled cell to GONE.
            convertView.setVisibility(View.VISIBLE);
        } else {
            // 编辑模式
            if (deleteEnabled) { // 如果是删除模式
                // In delete mode the add and delete tiles are GONE, so only members remain.
                if (memberEntry.getCellType() != 1 && memberEntry.getCellType() != 2) {// 不是添加删除的bitmap背景
                    convertView.setVisibility(View.VISIBLE);
                } else {
                    convertView.setVisibility(View.GONE);
                }
            } else {
                convertView.setVisibility(View.VISIBLE);
            }
            // Cell type 1 is the delete tile.
            if (memberEntry.getCellType() == 1) {
                // 删除成员
                holder.avatar.setImageResource(R.drawable.btn_forum_people_del_bg);
                // The tile's image replaces the avatar, so the cell's cached URL is dropped; if a
                // member later reuses the cell, its avatar reloads.
                imageUrlPool.remove(convertView);
                holder.avatar.setCorner(0.0f, 0, false);
                holder.name.setVisibility(View.INVISIBLE);
                // The count includes the tile entries. With 3 or fewer entries the tile turns
                // INVISIBLE, keeping its space but showing nothing.
                if (members.size() > 3) {
                    holder.avatar.setVisibility(View.VISIBLE);
                } else {
                    holder.avatar.setVisibility(View.INVISIBLE);
                }
            } else if (memberEntry.getCellType() == 2) {
                // 添加成员
                holder.avatar.setImageResource(R.drawable.btn_forum_people_add_bg);
                imageUrlPool.remove(convertView);
                holder.avatar.setCorner(0.0f, 0, false);
                holder.name.setVisibility(View.INVISIBLE);
                if (members.size() > 3) {
                    holder.avatar.setVisibility(View.VISIBLE);
                } else {
                    holder.avatar.setVisibility(View.INVISIBLE);
                }
            } else {
                // 加载成员头像
                imageUrl = ToolHelper.getSmallAvatarUrl(memberEntry.getUser().getUid(), memberEntry.getUser().getAvatartime());
                // Same per-cell URL check as outside edit mode, but loaded with the default-avatar
                // helper.
                if (!imageUrl.equals(imageUrlPool.get(convertView))) {
                    imageUrlPool.put(convertView, imageUrl);
                    ImageHelper.displayDefaultAvatar(holder.avatar, imageUrl);// 默认头像
                    holder.avatar.setCorner(2.0f, 1, true);

                    // A non-zero relation type gets the green ring; type 0 the view's own white,
                    // not a ring the cell showed for another member.
                    if (memberEntry.getUser().getRelationType() != 0) {
                        holder.avatar.setNormalColor(Color.parseColor("#119d8e"));
                    } else {
                        holder.avatar.setNormalColor(Color.WHITE);
                    }
                }
                holder.avatar.setVisibility(View.VISIBLE);
                holder.name.setText(memberEntry.getUser().getName());
                holder.name.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }
}
