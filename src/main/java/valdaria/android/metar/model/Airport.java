/*
 * Holds one airport's static info, latest METAR and TAF, flight rule, NOTAM list, favourite and
 * list-expansion flags, last update time and a distance. The instance can be ordered by that
 * distance. The no-argument constructor fills every reference field with an empty object and sets
 * the rule to UNKNOWN. The full constructor stores exactly what it is given, so its metar, taf and
 * notams may be null. compareTo sorts airports from nearest to farthest.
 */
package valdaria.android.metar.model;

import valdaria.android.metar.model.metar.Metar;
import valdaria.android.metar.model.taf.Taf;
import valdaria.android.metar.utils.enums.FlightRule;

import java.util.ArrayList;

/**
 * Class representing Airport with its info, weather and NOTAMs
 */

public class Airport implements Comparable<Airport>{
    /**
     * Database ID; 0 in the no-argument constructor.
     */
    private long mID;
    private ArrayList<Notam> mNotams;
    private AirportInfo mAirportInfo;
    private Metar mMetar;
    private Taf mTaf;
    private FlightRule mFlightRule;
    /**Is airport added to Favourite */
    private boolean isFavourite;

    /**
     * Whether the airport's row is shown expanded in a list.
     */
    private boolean isExpanded;
    /**
     * Both constructors start this at 0 until a caller records an update.
     */
    private long mLastUpdate;
    /**
     * Starts at 0 and is the only field compareTo reads.
     */
    private double mDistance;

    /**
     * Defaults are non-null objects, so callers can read info, metar, taf and notams without null
     * checks.
     */
    public Airport() {
        setId(0);
        setInfo(new AirportInfo());
        setMetar(new Metar());
        setTaf(new Taf());
        setFlightRule(FlightRule.UNKNOWN);
        setNotams(new ArrayList<Notam>());
        setLastUpdate(0);
        setDistance(0);
        isFavourite = false;
        isExpanded = false;
    }

    /**
     * Constructs airport
     *
     * @param id airport ID
     */
    public Airport(long id){
        // this() supplies every default, so only the ID differs from the no-argument form.
        this();
        setId(id);
    }

    /**
     * Constructor for airport
     *
     * @param id input ID
     * @param info airport info
     * @param metar can be null
     * @param taf can be null
     * @param rule flight rule
     * @param notams array of NOTAMs, can be null
     * @param fav favourite or not
     * @param expand expanded in listview or not
     */
    public Airport(long id, AirportInfo info, Metar metar, Taf taf, FlightRule rule,
                   ArrayList<Notam> notams, boolean fav, boolean expand) {

        // This constructor skips this(), so null arguments stay null and the matching getters
        // return null.
        setId(id);
        setInfo(info);
        setMetar(metar);
        setTaf(taf);
        setFlightRule(rule);
        setNotams(notams);
        setFavourite(fav);
        setExpanded(expand);
        setLastUpdate(0);
        setDistance(0);
    }

    public long getId() {
        return mID;
    }

    public void setId(long id) {
        this.mID = id;
    }

    public AirportInfo getInfo() {
        return mAirportInfo;
    }

    public void setInfo(AirportInfo info) {
        this.mAirportInfo = info;
    }

    public Metar getMetar() {
        return mMetar;
    }

    public void setMetar(Metar metar) {
        this.mMetar = metar;
    }

    public Taf getTaf() {
        return mTaf;
    }

    public void setTaf(Taf taf) {
        this.mTaf = taf;
    }

    public FlightRule getFlightRule() {
        return mFlightRule;
    }

    public void setFlightRule(FlightRule rule) {
        this.mFlightRule = rule;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean favourite) {
        this.isFavourite = favourite;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        this.isExpanded = expanded;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it change this airport.
     */
    public ArrayList<Notam> getNotams() {
        return mNotams;
    }

    public void setNotams(ArrayList<Notam> notams) {
        this.mNotams = notams;
    }

    public long getLastUpdate() {
        return mLastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.mLastUpdate = lastUpdate;
    }

    public double getDistance() {
        return mDistance;
    }

    public void setDistance(double distance) {
        this.mDistance = distance;
    }

    @Override
    public int compareTo(Airport airport) {
        // Uses the sign of the difference rather than casting it to int, so small gaps still order
        // correctly. For example, 3.5 against 3.9 gives diff -0.4, so the result is -1, whereas a
        // cast would have given 0. Equal distances, including NaN ones, give 0. A null argument
        // throws NullPointerException.
        int result = 0;
        double diff = getDistance() - airport.getDistance();
        if(diff > 0){
            result = 1;
        }else if(diff < 0){
            result = -1;
        }
        return result;
    }
}
