/*
 * Opens a card popup that lists the users attached to a tapped map marker. Markers with no
 * attached object open nothing.
 */
package com.dalvinix.groupchat.activity;

import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.model.Marker;
import com.dalvinix.core.model.common.User;
import com.dalvinix.groupchat.window.ForumMemberAdapter;
import com.dalvinix.groupchat.window.CardPopupWindow;

import java.util.List;

class MarkerClickListener implements OnMarkerClickListener {
    private final ForumResponseActivity ctx;

    MarkerClickListener(ForumResponseActivity ctx) {
        this.ctx = ctx;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.getObject() != null) {
            @SuppressWarnings("unchecked")
            List<User> list = (List<User>) marker.getObject();
            CardPopupWindow pop = new CardPopupWindow(ctx.mContext);
            pop.addStack(new ForumMemberAdapter(ctx.mContext, ctx.mForum, list));
            pop.show((BaseActivity)ctx.mContext);
        }
        // Returning true marks the click as handled, so the map's default marker behaviour does
        // not run.
        return true;
    }
}
