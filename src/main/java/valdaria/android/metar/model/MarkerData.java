package valdaria.android.metar.model;

import com.google.android.gms.maps.model.LatLng;

import valdaria.android.metar.model.metar.Metar;
import valdaria.android.metar.utils.enums.AirportType;
import valdaria.android.metar.utils.enums.FlightRule;

/**
 * Class which represent marker on a google map
 */
public class MarkerData implements Comparable<MarkerData> {

    private long mID;
    private LatLng mLatLng;
    private String mICAO;
    private String mLabel;
    private String mSnippet;
    private AirportType mAirportType;
    private Metar mMetar;
    /**
     * This is true only after a Metar with a non-empty raw text has been set.
     */
    private boolean mMetarPresent;
    private FlightRule mFlightRule;

    /**
     * Constructs marker from coordinates, label and snippet
     * @param position coordinates
     * @param label marker title
     * @param snippet marker info
     */
    public MarkerData(LatLng position, String label, String snippet) {
        setId(0);
        setLatLng(position);
        setICAO("");
        setLabel(label);
        setSnippet(snippet);
        setMetar(new Metar());
        setAirportType(AirportType.UNKNOWN);
        setFlightRule(FlightRule.UNKNOWN);
        // This runs after setMetar, so the flag ends up false here whatever raw text the new Metar
        // holds.
        setMetarPresent(false);
    }

    /**
     * Constructs marker from input data
     * @param id from database
     * @param lat coordinate
     * @param lng coordinate
     * @param icao ICAO code
     * @param label marker title
     * @param snippet marker info
     */
    public MarkerData(long id, double lat, double lng, String icao, String label, String snippet){
        setId(id);
        setLatLng(new LatLng(lat, lng));
        setICAO(icao);
        setLabel(label);
        setSnippet(snippet);
        setMetar(new Metar());
        setAirportType(AirportType.UNKNOWN);
        setFlightRule(FlightRule.UNKNOWN);
        setMetarPresent(false);
    }

    /**
     * Constructs marker from input data
     * @param id from database
     * @param lat coordinate
     * @param lng coordinate
     * @param icao ICAO code
     * @param label marker title
     * @param snippet marker info
     * @param type airport type
     */
    public MarkerData(long id, double lat, double lng, String icao, String label, String snippet, AirportType type){
        // Builds through the six-argument constructor first, then replaces its UNKNOWN type with
        // the given one.
        this(id,lat,lng,icao,label,snippet);
        setAirportType(type);
    }

    public long getId(){
        return mID;
    }

    public void setId(long id){
        this.mID = id;
    }

    public String getICAO(){
        return mICAO;
    }

    public void setICAO(String icao){
        this.mICAO = icao;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }

    public void setLatLng(LatLng latlng) {
        this.mLatLng = latlng;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        this.mSnippet = snippet;
    }

    public AirportType getAirportType() {
        return mAirportType;
    }

    public void setAirportType(AirportType type) {
        this.mAirportType = type;
    }

    public Metar getMetar() {
        return mMetar;
    }

    public void setMetar(Metar metar) {
        this.mMetar = metar;
        // Both metar and its raw text must be non-null. This only ever sets the flag to true, so
        // setting a Metar with empty raw text leaves the previous flag value in place.
        if(!metar.getRaw().equals("")){
            setMetarPresent(true);
        }
    }

    public FlightRule getFlightRule() {
        return mFlightRule;
    }

    public void setFlightRule(FlightRule rule) {
        this.mFlightRule = rule;
    }

    public boolean isMetarPresent(){
        return mMetarPresent;
    }

    public void setMetarPresent(boolean present){
        mMetarPresent = present;
    }


    //Compare by Airport type
    @Override
    public int compareTo(MarkerData marker) {
        int result = 0;
        // Orders markers by AirportType declaration order, so reordering the enum constants
        // changes the sort. For example, ordinals 3 and 1 give diff 2 and a result of 1.
        double diff = getAirportType().ordinal() - marker.getAirportType().ordinal();
        if(diff > 0){
            result = 1;
        }else if(diff < 0){
            result = -1;
        }
        return result;
    }
}
