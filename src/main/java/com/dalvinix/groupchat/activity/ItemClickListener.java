/*
 * Opens a card popup for the tapped grid user and stacks that user with every user after it, so
 * the popup can page through them. A user with state 2 gets a toast that the user is no longer
 * valid instead.
 */
package com.dalvinix.groupchat.activity;

import android.view.View;
import android.widget.AdapterView;

import com.dalvinix.groupchat.util.ToastUtils;
import com.dalvinix.groupchat.window.ForumMemberAdapter;
import com.dalvinix.groupchat.window.CardPopupWindow;

class ItemClickListener implements AdapterView.OnItemClickListener {
    private final ForumResponseActivity ctx;

    ItemClickListener(ForumResponseActivity ctx) {
        this.ctx = ctx;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
        if (ctx.mAdapter.getUser(position).getState() == 2) {
            ToastUtils.showToast("此用户已失效");
        } else {
            CardPopupWindow pop = new CardPopupWindow(ctx.mContext);
            // subList is a view backed by mUserList, not a copy. For example, position 3 in a list
            // of 10 passes users 3 to 9.
            pop.addStack(new ForumMemberAdapter(ctx.mContext, ctx.mForum, ctx.mUserList.subList(position, ctx.mUserList.size())));
            pop.show((BaseActivity)ctx.mContext);
        }
    }
}
