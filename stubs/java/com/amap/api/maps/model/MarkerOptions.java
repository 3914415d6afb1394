// Stand-in for the AMap SDK's MarkerOptions: position, title, icon and anchor of a marker.
package com.amap.api.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** Nothing is drawn, so the icon's anchor is not kept. */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    /** Options are equal where they place a marker: a marker's options find the options it was placed from. */
    @Override
    public boolean equals(Object o) {
        return o instanceof MarkerOptions && position != null && position.equals(((MarkerOptions) o).position);
    }

    @Override
    public int hashCode() {
        return position == null ? 0 : position.hashCode();
    }
}
