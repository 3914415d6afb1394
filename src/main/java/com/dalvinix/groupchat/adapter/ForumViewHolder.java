/*
 * Holds the child views of one forum row so that recycled rows are rebound without looking them up
 * again.
 */
package com.dalvinix.groupchat.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinix.groupchat.view.avatar.UserHeadView;

final class ForumViewHolder {
    TextView title,// 论坛标题
            content,// 聊天的内容
            time;// 聊天时间
    TextView messageCount;// 未读消息数
    ImageView headShadow;// 头像阴影
    UserHeadView avatar;// 论坛的头像
    ImageView adminIcon;
    View applyMark;//有申请时的小红点
    RelativeLayout joinPeopleLayout;
    final ForumListAdapter adapter;

    ForumViewHolder(ForumListAdapter fa) {
        adapter = fa;
    }
}
