// Stand-in for the AMap SDK's UiSettings: the map's on-screen controls and gestures. The
// stand-in draws no controls and takes no gestures, so the settings are only accepted.
package com.amap.api.maps;

public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
