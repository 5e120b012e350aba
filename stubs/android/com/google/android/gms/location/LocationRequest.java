package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationRequest (PLAN.md): the stand-in always asks the
 * device's GPS provider, which is what high accuracy means.
 */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
