/*
 * Holds one METAR weather report as a mutable bean. It keeps the raw text and station code, the
 * observation time and flags, and one object or list per report group, such as wind, visibility,
 * clouds, temperatures, pressure and remarks. The no-argument constructor gives every field a
 * non-null starting value. The two other constructors chain into it, then overwrite the raw text
 * and then the station code. Getters hand out the stored objects and lists themselves, so code
 * that changes a returned Wind or adds to a returned list is changing this report.
 */
package valdaria.android.metar.model.metar;

import valdaria.android.metar.R;
import valdaria.android.metar.utils.enums.NatoColorCode;

import java.util.ArrayList;
import java.util.Calendar;

public class Metar {
    private boolean isSpecial;
    private String mRaw;
    private String mICAO;
    /**
     * The no-arg constructor sets this to the moment of construction, so a report whose time is
     * never filled in still holds a Calendar rather than null.
     */
    private Calendar mObservationDate;
    private boolean isAutomatedObservation;
    private boolean isCorrectedObservation;
    private Wind mWind;
    private Visibility mVisibility;
    /**
     * Each of these lists starts empty, and its setter replaces the list wholesale; empty is the
     * default when nothing is added.
     */
    private ArrayList<Runway> mRunwayVisualRange;
    private ArrayList<WeatherType> mPhenomenons;
    private ArrayList<Cloud> mClouds;
    private ArrayList<NatoColorCode> mNatoColorCodes;
    private TemperatureAir mTemperatureAir;
    private TemperatureDewpoint mTemperatureDewpoint;
    private Pressure mPressure;
    private Remark mRemark;
    private boolean isNosig;
    /**
     * An Android drawable resource id, not an image; it starts as R.drawable.weather_na.
     */
    private int mWeatherDrawable;
    private String mTemporary;
    private String mBecoming;


    /**
     * Every field is given a value here, including the four lists and fresh nested objects built
     * with their own no-arg defaults, so a new report never holds null.
     */
    public Metar() {
        setRaw("");
        setSpecial(false);
        setICAO("");
        // Calendar.getInstance() gives the current time in the default time zone and locale.
        setObservationDate(Calendar.getInstance());
        setAutomatedObservation(false);
        setCorrectedObservation(false);
        setWind(new Wind());
        setVisibility(new Visibility());
        setTemperatureAir(new TemperatureAir());
        setTemperatureDewpoint(new TemperatureDewpoint());
        setPressure(new Pressure());
        setRemark(new Remark());
        setNosig(false);

        setClouds(new ArrayList<>());
        setPhenomenons(new ArrayList<>());
        setNatoColorCodes(new ArrayList<>());
        setRunwayVisualRange(new ArrayList<>());

        setWeatherDrawable(R.drawable.weather_na);

        setTemporary("");
        setBecoming("");
    }

    /**
     * Runs the full default setup first, so only the raw text differs from an empty report.
     */
    public Metar(String raw) {
        this();
        setRaw(raw);
    }

    /**
     * Chains through Metar(String) and then the default constructor, so the ICAO is the last value
     * written.
     */
    public Metar(String icao, String raw) {
        this(raw);
        setICAO(icao);
    }

    /* <------------------------------------------------------------------------>
     *   Getters and setters
     * <------------------------------------------------------------------------>
     */
    public String getRaw() {
        return mRaw;
    }

    public void setRaw(String raw) {
        mRaw = raw;
    }

    public boolean isSpecial() {
        return isSpecial;
    }

    public void setSpecial(boolean special) {
        isSpecial = special;
    }

    public String getICAO() {
        return mICAO;
    }

    public void setICAO(String icao) {
        mICAO = icao;
    }

    public Calendar getObservationDate() {
        return mObservationDate;
    }

    public void setObservationDate(Calendar calendar) {
        mObservationDate = calendar;
    }

    public boolean isAutomatedObservation() {
        return isAutomatedObservation;
    }

    public void setAutomatedObservation(boolean automatedObservation) {
        isAutomatedObservation = automatedObservation;
    }

    public boolean isCorrectedObservation() {
        return isCorrectedObservation;
    }

    public void setCorrectedObservation(boolean correctedObservation) {
        isCorrectedObservation = correctedObservation;
    }

    public Wind getWind() {
        return mWind;
    }

    public void setWind(Wind wind) {
        mWind = wind;
    }

    public Visibility getVisibility() {
        return mVisibility;
    }

    public void setVisibility(Visibility visibility) {
        this.mVisibility = visibility;
    }

    /**
     * Returns the live list, so adding to it changes this report; setPhenomenons stores the list
     * it is given by reference.
     */
    public ArrayList<WeatherType> getPhenomenons() {
        return mPhenomenons;
    }

    public void setPhenomenons(ArrayList<WeatherType> phenomenons) {
        this.mPhenomenons = phenomenons;
    }

    public TemperatureAir getTemperatureAir() {
        return mTemperatureAir;
    }

    public void setTemperatureAir(TemperatureAir temperatureAir) {
        mTemperatureAir = temperatureAir;
    }

    public TemperatureDewpoint getTemperatureDewpoint() {
        return mTemperatureDewpoint;
    }

    public void setTemperatureDewpoint(TemperatureDewpoint temperatureDewpoint) {
        mTemperatureDewpoint = temperatureDewpoint;
    }

    public Pressure getPressure() {
        return mPressure;
    }

    public void setPressure(Pressure pressure) {
        this.mPressure = pressure;
    }

    public Remark getRemark() {
        return mRemark;
    }

    public void setRemark(Remark remark) {
        this.mRemark = remark;
    }

    public boolean isNosig() {
        return isNosig;
    }

    public void setNosig(boolean nosig) {
        isNosig = nosig;
    }

    public ArrayList<Cloud> getClouds() {
        return mClouds;
    }

    public void setClouds(ArrayList<Cloud> clouds) {
        mClouds = clouds;
    }

    public ArrayList<NatoColorCode> getNatoColorCodes() {
        return mNatoColorCodes;
    }

    public void setNatoColorCodes(ArrayList<NatoColorCode> natoColorCodes) {
        mNatoColorCodes = natoColorCodes;
    }

    public ArrayList<Runway> getRunwayVisualRange() {
        return mRunwayVisualRange;
    }

    public void setRunwayVisualRange(ArrayList<Runway> runwayVisualRange) {
        mRunwayVisualRange = runwayVisualRange;
    }

    public int getWeatherDrawable() {
        return mWeatherDrawable;
    }

    public void setWeatherDrawable(int weatherDrawable) {
        mWeatherDrawable = weatherDrawable;
    }

    public String getTemporary() {
        return mTemporary;
    }

    public void setTemporary(String temporary) {
        mTemporary = temporary;
    }

    public String getBecoming() {
        return mBecoming;
    }

    public void setBecoming(String becoming) {
        mBecoming = becoming;
    }
}
