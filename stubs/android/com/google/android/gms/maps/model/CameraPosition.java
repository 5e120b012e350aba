package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' CameraPosition (PLAN.md): the stand-in map draws nothing, so only the
 * target is kept; zoom, bearing and tilt are taken and left.
 */
public class CameraPosition {

    public final LatLng target;

    private CameraPosition(LatLng target) {
        this.target = target;
    }

    public static class Builder {
        private LatLng target;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            return this;
        }

        public Builder bearing(float bearing) {
            return this;
        }

        public Builder tilt(float tilt) {
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target);
        }
    }
}
