// Stand-in for the AMap SDK's CameraUpdate: a camera move, either to a target at a zoom or by a
// zoom step.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;

    /** A null target keeps the camera's target and adds zoom to its zoom. */
    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition from) {
        return target == null ? new CameraPosition(from.target, from.zoom + zoom) : new CameraPosition(target, zoom);
    }
}
