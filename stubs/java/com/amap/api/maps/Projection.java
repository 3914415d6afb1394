// Stand-in for the AMap SDK's Projection: turns points on the map into screen pixels and back.
// Linear around the camera target, which sits at the centre of the map view; 256 * 2^zoom pixels
// span 360 degrees.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int centerX;
    private final int centerY;
    private final double pixelsPerDegree;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.centerX = width / 2;
        this.centerY = height / 2;
        this.pixelsPerDegree = 256 * Math.pow(2, camera.zoom) / 360;
    }

    public Point toScreenLocation(LatLng point) {
        return new Point((int) Math.round(centerX + (point.longitude - camera.target.longitude) * pixelsPerDegree),
                (int) Math.round(centerY - (point.latitude - camera.target.latitude) * pixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(camera.target.latitude - (point.y - centerY) / pixelsPerDegree,
                camera.target.longitude + (point.x - centerX) / pixelsPerDegree);
    }
}
