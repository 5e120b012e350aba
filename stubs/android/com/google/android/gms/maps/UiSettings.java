package com.google.android.gms.maps;

/** Stand-in for Google Maps' UiSettings (PLAN.md): the stand-in map draws no controls to set. */
public class UiSettings {

    public void setCompassEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
