/*
 * Shows the current user's forums as list rows. notifyDataSetChanged reloads the entries from
 * ForumDBOperator, gives each CHAT entry the send time of its last stored message, sorts them and
 * then redraws. The constructor calls it, so the list is filled as soon as the adapter exists.
 * getView binds each row through a ForumViewHolder kept in the view's tag and reads the
 * conversation record and unread apply count from MessageDBOperator for every row it binds.
 * applyItemState then sets the row's waiting, dissolved, quit or normal look. A ForumClickListener
 * on the join-people area opens the forum's response screen.
 */
package com.dalvinix.groupchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinix.core.model.common.Forum;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.im.ChatPromptMessage;
import com.dalvinix.core.model.im.MessageContentType;
import com.dalvinix.core.model.im.MessagePromptType;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.db.ForumDBOperator;
import com.dalvinix.groupchat.db.MessageDBOperator;
import com.dalvinix.groupchat.im.info.ConversationItem;
import com.dalvinix.groupchat.model.ForumEntry;
import com.dalvinix.groupchat.model.ForumRelationType;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.util.DateUtils;
import com.dalvinix.groupchat.view.avatar.UserHeadView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ForumListAdapter extends AbstractListAdapter {

    /**
     * Read once in the constructor. Each row compares it with the uid of the user attached to its
     * forum.
     */
    private String userId;
    private List<ForumEntry> groups = new ArrayList<>();
    /**
     * Holder of the row currently being bound; each getView call overwrites it, so it means
     * nothing between calls.
     */
    private ForumViewHolder viewHolder;

    /**
     * Package-visible so ForumClickListener can start its activity from this context.
     */
    Context context;

    public ForumListAdapter(Context c) {
        context = c;
        userId = AppCache.instance().getCurUser().getUid();
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Cleared before the reload, or every refresh would append a second copy of every forum.
        groups.clear();
        groups.addAll(ForumDBOperator.getInstance().getAllGroup());

        // Only CHAT entries take the last message's send time; other types, and chats with no
        // stored history, keep the time loaded from the database.
        for (ForumEntry forumEntry : groups) {
            if (forumEntry.getType() == ForumRelationType.CHAT) {
                ConversationItem hisMessageInfo = MessageDBOperator.getInstance().getHisMessageInfo(forumEntry.getForum().getId());
                if (hisMessageInfo != null) {
                    forumEntry.setTime(hisMessageInfo.getMessage().getSendTime());
                }
            }
        }
        // Uses ForumEntry's own ordering. It runs after the loop, so any comparison sees the
        // updated times.
        Collections.sort(groups);
        // Called last, so observers redraw only once the list is rebuilt and sorted.
        super.notifyDataSetChanged();
    }

    /**
     * State 3 (waiting) sets the pressed background and the text "等待中...", hides the unread count
     * and the join area, and uses the wait-state title color. States 5 and 6 show "已解散..." or
     * "已退出..." the same way but leave the unread count alone. Any other value, such as the 2 that
     * getView passes, takes the default: normal background, standard title color, and the join
     * area shown only when isMe.
     */
    private void applyItemState(int state, ForumViewHolder holder, View parentView,
            boolean isMe) {
        switch (state) {
            case 3: {
                parentView.setBackgroundResource(R.drawable.item_common_press_bg);
                holder.content.setText("等待中...");
                holder.messageCount.setVisibility(View.GONE);
                holder.joinPeopleLayout.setVisibility(View.GONE);
                holder.title.setTextColor(context.getResources().getColor(R.color.forum_item_wait_state_text_color));
                break;
            }
            case 5: {
                parentView.setBackgroundResource(R.drawable.item_common_press_bg);
                holder.content.setText("已解散...");
                holder.joinPeopleLayout.setVisibility(View.GONE);
                holder.title.setTextColor(context.getResources().getColor(R.color.forum_item_wait_state_text_color));
                break;
            }

            case 6: {
                parentView.setBackgroundResource(R.drawable.item_common_press_bg);
                holder.content.setText("已退出...");
                holder.joinPeopleLayout.setVisibility(View.GONE);
                holder.title.setTextColor(context.getResources().getColor(R.color.forum_item_wait_state_text_color));
                break;
            }

            default:
                holder.joinPeopleLayout.setVisibility(isMe ? View.VISIBLE : View.GONE);
                holder.title.setTextColor(context.getResources().getColor(R.color.color_11));
                parentView.setBackgroundResource(R.drawable.item_common_normal_bg);
                break;
        }
    }
    public final ForumEntry getGroup(int position) {
        return groups.get(position);
    }

    @Override
    public final int getCount() {
        return groups.size();
    }

    @Override
    public final Object getItem(int position) {
        return getGroup(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is only the position, so it follows the row slot and not the forum after a
        // re-sort.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // First use of a row view: every child is found once and kept in the holder, and the tag
        // lets recycled rows skip the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_forum_layout, null);
            viewHolder = new ForumViewHolder(this);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_forum_title);
            viewHolder.content = (TextView) convertView.findViewById(R.id.tv_message_content);
            viewHolder.adminIcon = (ImageView) convertView.findViewById(R.id.iv_admin);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.applyMark = convertView.findViewById(R.id.apply_mark);
            viewHolder.avatar = (UserHeadView) convertView.findViewById(R.id.forum_head);
            viewHolder.messageCount = (TextView) convertView.findViewById(R.id.tv_message_size);
            viewHolder.headShadow = (ImageView) convertView.findViewById(R.id.head_shadow);
            viewHolder.joinPeopleLayout = (RelativeLayout) convertView.findViewById(R.id.join_people_layout);

            convertView.setTag(viewHolder);
        } else {
            // A recycled view still shows the forum it had before, so the code below has to set
            // each field again.
            viewHolder = (ForumViewHolder) convertView.getTag();
        }

        ForumEntry forumEntry = groups.get(position);
        Forum forum = forumEntry.getForum();
        String forumId = forum.getId();

        User forumUser = forum.getUser();
        // isMe decides the admin icon, the name suffix in the title, and whether the join area is
        // shown.
        boolean isMe = userId.equals(forumUser.getUid());

        // Null means the forum has no stored message history.
        ConversationItem conversationItem = MessageDBOperator.getInstance().getHisMessageInfo(forum.getId());
        viewHolder.avatar.setVisibility(View.VISIBLE);



        int applyCount = MessageDBOperator.getInstance().getUnReadApplyCountById(forumEntry.getForum().getId());
        //有未读申请的小红点
        viewHolder.applyMark.setVisibility(applyCount > 0 ? View.VISIBLE : View.INVISIBLE);
        if (conversationItem == null && !forumUser.getUid().equals(userId)) {
            // 没有会话记录且不是自己创建的论坛：显示等待状态和时间
            applyItemState(3, viewHolder, convertView, isMe);
            viewHolder.avatar.displayImage(ToolHelper.getSmallAvatarUrl(forumUser.getUid(), forumUser.getAvatartime()), true);
            viewHolder.headShadow.setVisibility(View.VISIBLE);
            // Title is month and day only, e.g. "3月7日"; the time text is the relative
            // day-and-hour label.
            viewHolder.title.setText(DateUtils.formatTimeWithPattern(forumEntry.getTime(), "M月d日"));
            viewHolder.time.setText(DateUtils.formatRelativeTime(forumEntry.getTime()));
            viewHolder.adminIcon.setVisibility(View.GONE);
        } else {
            // 论坛的头像
            viewHolder.avatar.displayImage(
                    ToolHelper.getGroupAvatarUrl(forum.getId(), forum.getMtime()), false);
            // The forum avatar carries no shadow, so the shadow from a recycled waiting row is
            // hidden.
            viewHolder.headShadow.setVisibility(View.GONE);

            // 标题显示参与时间
            if (forum.getJoinTime() != null) {
                // The current user's forum gets the admin icon and the date alone. Others get the
                // date and the forum user's name, e.g. "3月7日 ( name ) ".
                if (isMe) {
                    viewHolder.adminIcon.setVisibility(View.VISIBLE);
                    viewHolder.title.setText(DateUtils.formatTimeWithPattern(forum.getJoinTime(), "M月d日"));
                } else {
                    viewHolder.adminIcon.setVisibility(View.GONE);
                    viewHolder.title.setText(DateUtils.formatTimeWithPattern(forum.getJoinTime(), "M月d日") + " ( "
                            + forum.getUser().getName() + " ) ");
                }
            }
            if (conversationItem != null) {
                viewHolder.title.setTextColor(context.getResources().getColor(R.color.color_11));
                // The time label follows the last message, not the join time shown in the title.
                viewHolder.time.setText(DateUtils.formatRelativeTime(conversationItem.getMessage().getSendTime()));

                // Reads the history record again to get the last message, which chooses the
                // content and state below.
                XMessage lastMessage = MessageDBOperator.getInstance().getHisMessageInfo(forum.getId()).getMessage();
                // A deleted flag or join status 5 forces the dissolved look, and status 6 the quit
                // look, whatever the last message is.
                if (forum.isDel() || forum.getJoinStatus() == 5) { // 已解散
                    applyItemState(5, viewHolder, convertView, isMe);
                } else if (forum.getJoinStatus() == 6) { // 已退出
                    applyItemState(6, viewHolder, convertView, isMe);
                } else {
                    if (MessageContentType.PROMPT.equals(lastMessage.getMessageContentType())) { // prompt message
                        if (lastMessage instanceof ChatPromptMessage) {
                            ChatPromptMessage promptMessage = (ChatPromptMessage) lastMessage;
                            // A join prompt shows its summary with the normal look.
                            if (promptMessage.getPromptType() == MessagePromptType.JOIN_FORUM) { // 加入论坛
                                viewHolder.content.setText(getMessageSummary(conversationItem));
                                applyItemState(2, viewHolder, convertView, isMe);
                            } else if (promptMessage.getPromptType() == MessagePromptType.QUIT_FORUM && (AppCache
                                    .instance().getCurUser().getUid()
                                    .equals(promptMessage.getFromUser().getUid()))) { // 自己退出了论坛
                                // Only a quit sent by the current user reaches here; a quit by
                                // another member falls to the last branch and shows its summary.
                                applyItemState(6, viewHolder, convertView, isMe);
                            } else if (promptMessage.getPromptType() == MessagePromptType.DELETE_FORUM) { // 删除论坛
                                // A delete prompt gives the dissolved look.
                                applyItemState(5, viewHolder, convertView, isMe);
                            } else {
                                applyItemState(2, viewHolder, convertView, isMe);
                                viewHolder.content.setText(getMessageSummary(conversationItem));
                            }
                        }

                    } else {
                        viewHolder.content.setText(getMessageSummary(conversationItem));
                        applyItemState(2, viewHolder, convertView, isMe);
                    }
                }

                // A count under 100 shows as is, e.g. 42 becomes "42", and 100 or more shows
                // "99+". The leading "" makes the value a string, because TextView.setText(int)
                // would read the int as a resource id.
                if (conversationItem.getUnreadCount() > 0) {
                    viewHolder.messageCount.setText(""
                            + (conversationItem.getUnreadCount() < 100 ? conversationItem.getUnreadCount()
                            : "99+"));
                    viewHolder.messageCount.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.messageCount.setVisibility(View.GONE);
                }
            } else {
                // The creator's own forum with no conversation yet: the normal look, and nothing
                // left from the row's last forum.
                applyItemState(2, viewHolder, convertView, isMe);
                viewHolder.content.setText("");
                viewHolder.time.setText("");
                // Hides a badge left over from the recycled row's earlier forum.
                viewHolder.messageCount.setVisibility(View.GONE);
            }
        }

        // A new listener on each bind makes a recycled row open the forum it shows now, not the
        // one it showed before.
        viewHolder.joinPeopleLayout.setOnClickListener(new ForumClickListener(this, forumId));
        return convertView;
    }

    /**
     * 根据消息类型，获取摘要
     *
     * @param conversationItem
     * @return
     */
    private static String getMessageSummary(ConversationItem conversationItem) {
        String content;
        // APPLY and INVITE messages get fixed labels (apply message, invite message). Every other
        // type shows the message's own content.
        switch (conversationItem.getContentType()) {
            case APPLY:
                content = "申请消息";
                break;
            case INVITE:
                content = "邀请消息";
                break;
            default:
                content = conversationItem.getMessage().getContent();
        }
        return content;
    }

}
