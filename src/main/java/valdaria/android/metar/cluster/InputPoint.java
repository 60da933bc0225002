/*
 * Map point that keeps its position in the inherited mMapPosition field and can carry any tag
 * object, given at construction or set later.
 */
package valdaria.android.metar.cluster;

import com.google.android.gms.maps.model.LatLng;

public class InputPoint extends BasePoint {
    private Object mTag;

    public InputPoint(LatLng mapPosition) {
        mMapPosition = mapPosition;
    }

    public InputPoint(LatLng mapPosition, Object tag) {
        this(mapPosition);
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }
}
