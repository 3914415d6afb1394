/*
 * Handles the nearby-user request that the activity sends at startup: an error shows a toast, and
 * a result becomes map markers and starts the diffusion animation.
 */
package com.dalvinix.groupchat.activity;

import android.view.View;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.groupchat.util.ToastUtils;

class ForumMembersRequestListener implements RequestManager.RequestListener {
    private final ForumResponseActivity ctx;

    ForumMembersRequestListener(ForumResponseActivity ctx) {
        this.ctx = ctx;
    }

    @Override
    public void onRequest() {
    }

    @Override
    public void onError(String errorReason, String url, int responseCode) {
        ToastUtils.showShortToast(errorReason);
    }

    @Override
    public void onSuccess(Object data, String url, int responseCode, Class mClass) {
        UserList users = (UserList) data;
        // A null response is replaced with a new, empty UserList instead of returning early.
        if (users == null) {
            users = new UserList();
        }

        // onDestroy sets mMapView to null, so a response that arrives after the screen is gone
        // adds nothing.
        if (ctx.mMapView != null) {
            ctx.addMarkers(users.getData());
            ctx.mMultiDiffusionAnimView.setVisibility(View.VISIBLE);
            ctx.mMultiDiffusionAnimView.start();
        }
    }
}
