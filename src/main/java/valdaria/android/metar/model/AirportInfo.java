/*
 * Holds descriptive fields for one aerodrome. Most string setters replace null with "N/A", but the
 * ICAO and IATA setters store null as given. Latitude, longitude and type are also stored without
 * checks. The webpage and wikipedia setters keep a value only when URLUtil.isNetworkUrl accepts it
 * and store an empty string otherwise, so those two getters never return null. Every constructor
 * routes through the setters, so these rules apply to all of them. toString builds a one-line
 * summary and calls mType.getString(), so a null type makes it throw.
 */
package valdaria.android.metar.model;

import android.webkit.URLUtil;

import valdaria.android.metar.utils.enums.AirportType;

/**
 * Class representing detailed information about aerodrome
 */
public class AirportInfo {
    private String mICAO;
    private String mIATA;
    private String mName;
    private String mCity;
    private String mCountry;
    private Double mLatitude;
    private Double mLongitude;
    private String mContinent;
    private AirportType mType;
    private String mFrequency;
    private String mElevation;
    private String mWebpage;
    private String mWikipedia;

    /**
     * Constructor for default values
     */
    public AirportInfo() {
        // new String creates a distinct object on each call. These defaults are equal to the "N/A"
        // literal by equals but not by ==, so compare them with equals.
        setCity(new String("N/A"));
        setICAO(new String("N/A"));
        setIATA(new String("N/A"));
        setCountry(new String("N/A"));
        setName(new String("N/A"));
        // Unknown coordinates default to 0.0, 0.0, which is a real point on the map rather than a
        // marker for "absent".
        setLatitude(0.0);
        setLongitude(0.0);
        setContinent(new String("N/A"));
        setType(AirportType.UNKNOWN);
        setFrequency(new String("N/A"));
        setElevation(new String("N/A"));
        // Passing the empty string goes through the same check as any other value; it is rejected
        // and the field is left as "".
        setWebpage("");
        setWikipedia("");
    }

    /**
     * this() fills every default first, so only the ICAO code differs.
     */
    public AirportInfo(String icao){
        this();
        setICAO(icao);
    }

    /**
     * Constructs airport information
     *
     * @param city Airport city
     * @param codeICAO Airport ICAO
     * @param codeIATA Airport IATA
     * @param country Airport country
     * @param name Airport name
     * @param latitude Airport latitude
     * @param longitude Airport longitude
     * @param continent Airport continent
     * @param type Airport type
     * @param frequency Frequency
     * @param elevation Elevation
     * @param webpage Official website containing information about airport
     * @param wikipedia Wikipedia website containing information about airport
     */
    public AirportInfo(String city, String codeICAO, String codeIATA, String country, String name,
                       Double latitude, Double longitude, String continent, AirportType type, String frequency,
                       String elevation, String webpage, String wikipedia) {

        // Because every value goes through a setter, null handling varies by field. For example, a
        // null city becomes "N/A" while a null codeICAO stays null.
        setCity(city);
        setICAO(codeICAO);
        setIATA(codeIATA);
        setCountry(country);
        setName(name);
        setLatitude(latitude);
        setLongitude(longitude);
        setContinent(continent);
        setType(type);
        setFrequency(frequency);
        setElevation(elevation);
        setWebpage(webpage);
        setWikipedia(wikipedia);
    }


    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        // Replacing null here means getCity never returns null.
        if(city != null) {
            this.mCity = city;
        }else{
            this.mCity = "N/A";
        }
    }

    public String getICAO() {
        return mICAO;
    }

    public void setICAO(String codeICAO) {
        // Unlike the other text setters, this one keeps null, so callers reading the ICAO code
        // must allow for it.
        this.mICAO = codeICAO;
    }

    public String getIATA() {
        return mIATA;
    }

    public void setIATA(String codeIATA) {
        this.mIATA = codeIATA;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        if(country != null) {
            this.mCountry = country;
        }else{
            this.mCountry = "N/A";
        }
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        if(name != null) {
            this.mName = name;
        }else{
            this.mName = "N/A";
        }
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(Double latitude) {
        // The boxed Double accepts null; toString then prints "null" in the coordinate pair.
        this.mLatitude = latitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(Double longitude) {
        this.mLongitude = longitude;
    }

    public String getContinent() {
        return mContinent;
    }

    public void setContinent(String continent) {
        if(continent != null) {
            this.mContinent = continent;
        }else{
            this.mContinent = "N/A";
        }
    }

    public AirportType getType() {
        return mType;
    }

    public void setType(AirportType type) {
        // null is accepted here, but toString dereferences mType and would throw.
        this.mType = type;
    }

    public String getFrequency() {
        return mFrequency;
    }

    public void setFrequency(String frequency) {
        if(frequency != null) {
            this.mFrequency = frequency;
        }else{
            this.mFrequency = "N/A";
        }
    }

    public String getElevation() {
        return mElevation;
    }

    public void setElevation(String elevation) {
        if(elevation != null) {
            this.mElevation = elevation;
        }else{
            this.mElevation = "N/A";
        }
    }

    public String getWebpage() {
        return mWebpage;
    }

    public void setWebpage(String webpage) {
        this.mWebpage = "";
        if(webpage != null) {
            if(URLUtil.isNetworkUrl(webpage)) {
                this.mWebpage = webpage;
            }
        }
    }

    public String getWikipedia() {
        return mWikipedia;
    }

    public void setWikipedia(String wikipedia) {
        // Same rule as setWebpage: the field is cleared first and is set only when the value is an
        // http or https URL.
        this.mWikipedia = "";
        if(wikipedia != null) {
            if(URLUtil.isNetworkUrl(wikipedia)) {
                this.mWikipedia = wikipedia;
            }
        }
    }

    @Override
    public String toString() {
        // The summary leaves out continent, frequency, elevation and both links.
        return "ICAO: " + mICAO + ", IATA: " + mIATA + ", NAME: " + mName + ", CITY: " + mCity + ", TYPE: " + mType.getString()
                + ", COUNTRY " + mCountry + ", (" + mLatitude + ", " + mLongitude + ")";
    }
}
