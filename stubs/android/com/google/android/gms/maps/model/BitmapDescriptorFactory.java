package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' BitmapDescriptorFactory (PLAN.md): a marker icon is its drawable id. */
public class BitmapDescriptorFactory {

    public static int fromResource(int resourceId) {
        return resourceId;
    }
}
