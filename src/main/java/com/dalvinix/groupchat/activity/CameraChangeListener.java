/*
 * Keeps the diffusion animation centered on the user's location while the map camera moves, and
 * asks for the markers to be regrouped once the camera stops.
 */
package com.dalvinix.groupchat.activity;

import android.graphics.Point;
import android.view.View;

import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

class CameraChangeListener implements OnCameraChangeListener {
private final ForumResponseActivity ctx;
private float zoom;
private LatLng target;

CameraChangeListener(ForumResponseActivity ctx) {
    this.ctx = ctx;
    this.zoom = 0;
}

@Override
public void onCameraChange(CameraPosition pos) {
    try {
        // The animation is hidden for as long as the camera moves and is shown again only in
        // onCameraChangeFinish.
        if (ctx.mLatLng != null) {
            Point point = ctx.aMap.getProjection().toScreenLocation(ctx.mLatLng);
            ctx.mMultiDiffusionAnimView.setCenter(point.x, point.y);
        }
    } catch (Exception e) {
        e.printStackTrace();
    }

    ctx.mMultiDiffusionAnimView.setVisibility(View.GONE);
}

@Override
public void onCameraChangeFinish(CameraPosition pos) {
    // Reacts only when the zoom changed by more than 0.01 or the target moved. The first finish
    // always passes, because target starts null and equals(null) is false.
    if (Math.abs(pos.zoom - zoom) > 0.01f || !pos.target.equals(target)) {
        // Removing the pending message before posting it again means a burst of camera stops leads
        // to one resetMarks call through MapHandler, 200 ms after the last stop.
        ctx.mMapHandler.removeMessages(0);
        ctx.mMapHandler.sendEmptyMessageDelayed(0, 200);
        target = pos.target;
        zoom = pos.zoom;
        ctx.mMultiDiffusionAnimView.setVisibility(View.VISIBLE);
    }
}
}
