/*
 * Holds two custom permission names as string constants, each prefixed with the app's package.
 */
package br.com.talrolor.foodtrack;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "br.com.talrolor.foodtrack.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "br.com.talrolor.foodtrack.permission.MAPS_RECEIVE";
    }
}
