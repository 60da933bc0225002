// Stand-in for the Google Maps API, which is not served here: only the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Makes camera moves.
 */
public class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * A move that puts the camera at the given position.
     */
    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }
}
