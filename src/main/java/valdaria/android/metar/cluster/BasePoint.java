package valdaria.android.metar.cluster;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point with a position on the map, set by the subclass.
 */
public class BasePoint {
    protected LatLng mMapPosition;

    public BasePoint() {
    }
}
