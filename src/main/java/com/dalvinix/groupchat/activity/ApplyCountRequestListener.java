package com.dalvinix.groupchat.activity;

import android.os.Handler;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.groupchat.db.MessageDBOperator;
import com.dalvinix.groupchat.util.ToastUtils;
import com.dalvinix.groupchat.view.MenuBadgeUtil;

/**
 * While the request runs, the refresh badge is replaced by the progress item. On success, the
 * forum's apply messages are deleted, the list is replaced, and the refresh item returns 200 ms
 * later. On an error the refresh item returns at once, so the user can ask again.
 */
class ApplyCountRequestListener implements RequestManager.RequestListener {
    final ForumResponseActivity ctx;

    ApplyCountRequestListener(ForumResponseActivity ctx) {
        this.ctx = ctx;
    }

    @Override
    public void onRequest() {
        MenuBadgeUtil.hide(ctx.mRefreshMenu);
        MenuBadgeUtil.show(ctx.mProgressMenu);
    }

    @Override
    public void onError(String errorReason, String url, int responseCode) {
        MenuBadgeUtil.hide(ctx.mProgressMenu);
        MenuBadgeUtil.show(ctx.mRefreshMenu);
        ToastUtils.showShortToast(errorReason);
    }

    @Override
    public void onSuccess(Object data, String url, int responseCode, Class mClass) {
        MenuBadgeUtil.hide(ctx.mProgressMenu);
        new Handler().postDelayed(new MenuRefreshRunnable(this), 200);
        UserList users = (UserList) data;
        MessageDBOperator.getInstance().delApplyMsgByGroupId(ctx.mForum.getId());
        ctx.refreshListData(users.getData());
    }
}
