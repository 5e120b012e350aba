package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' MarkerOptions (PLAN.md). */
public class MarkerOptions {

    public LatLng position;
    public String title;
    public String snippet;
    public int icon;
    public float alpha = 1f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(int icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }
}
