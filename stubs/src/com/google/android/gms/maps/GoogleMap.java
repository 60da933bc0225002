// Stand-in for the Google Maps API, which is not served here: only the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map that draws nothing itself: it keeps the markers, the camera position and the listeners it
 * is given, so that they can be read back and a marker's clicks fired.
 */
public class GoogleMap {
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCameraPosition;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * The placeholder shows no location layer, so the setting changes nothing.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * Adds a marker. Its id is "m" followed by the number of markers added before it.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + mMarkers.size(), options);
        mMarkers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.getCameraPosition();
    }

    /**
     * Moves the camera at once, without an animation.
     */
    public void animateCamera(CameraUpdate update) {
        mCameraPosition = update.getCameraPosition();
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    /**
     * The markers in the order they were added.
     */
    public List<Marker> getMarkers() {
        return mMarkers;
    }

    /**
     * The last position given to moveCamera or animateCamera, null before the first.
     */
    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public OnInfoWindowClickListener getOnInfoWindowClickListener() {
        return mOnInfoWindowClickListener;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return mOnMarkerClickListener;
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        /**
         * @return true if the click was handled
         */
        boolean onMarkerClick(Marker marker);
    }
}
