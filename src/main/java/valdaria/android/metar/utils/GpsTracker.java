package valdaria.android.metar.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Device location from the GPS and network providers. Callers must hold the location permission.
 */
public class GpsTracker implements LocationListener {
    private LocationManager mLocationManager;
    private OnLocationReadyListener mListener;

    public GpsTracker(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True when the GPS or the network provider is enabled.
     */
    public boolean canGetLocation() {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The last known location of the GPS provider, else of the network provider; null if neither
     * has one.
     */
    public Location init() {
        Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    /**
     * Asks each enabled provider for updates on the main looper, with no minimum time or distance,
     * so every fix goes to the listener, which must be set first. A device may lack a provider,
     * and asking a missing one throws, so only enabled ones are asked.
     */
    public void requestLocationUpdates() {
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
        }
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this, Looper.getMainLooper());
        }
    }

    public void setOnLocationReadyListener(OnLocationReadyListener listener) {
        mListener = listener;
    }

    @Override
    public void onLocationChanged(Location location) {
        mListener.onLocationReady(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Told of each new location.
     */
    public interface OnLocationReadyListener {
        void onLocationReady(Location location);
    }
}
