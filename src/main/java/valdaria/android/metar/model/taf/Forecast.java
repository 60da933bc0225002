/*
 * Holds one forecast period of a TAF, the kind of object kept in a Taf's forecast list: its raw
 * text, type, flight rule, probability, temperature extremes with their times, validity period and
 * weather elements such as clouds, wind, wind shear, visibility, phenomena, icing and turbulence.
 * The no-argument constructor gives every object field a default, so the getters return non-null
 * values until a setter is passed null, and the raw-text constructor runs it first. All other
 * methods only store or return a field, with no checks or copies, so the lists and Calendars
 * handed out are the live objects the forecast holds.
 */
package valdaria.android.metar.model.taf;

import valdaria.android.metar.model.metar.Cloud;
import valdaria.android.metar.model.metar.Pressure;
import valdaria.android.metar.model.metar.TemperatureAir;
import valdaria.android.metar.model.metar.Visibility;
import valdaria.android.metar.model.metar.WeatherType;
import valdaria.android.metar.model.metar.Wind;
import valdaria.android.metar.utils.enums.FlightRule;
import valdaria.android.metar.utils.enums.ForecastType;

import java.util.ArrayList;
import java.util.Calendar;

public class Forecast {
	private String              mRaw;
	private Calendar            mDate;
	private ForecastType        mType;
	private FlightRule          mFlightRule;
	/**
	 * Stays 0 until setProbability is called, because neither constructor sets it.
	 */
	private int                 mProbability;
	/**
	 * False unless setNsw(true) is called.
	 */
	private boolean             mNsw;
	private TemperatureAir      mMinTemperature;
	private TemperatureAir      mMaxTemperature;
	private Calendar            mMinTemperatureDate;
	private Calendar            mMaxTemperatureDate;
	/**
	 * Both occurrence flags start false and are independent of the temperature and date fields,
	 * since nothing here sets them together.
	 */
	private boolean             minTemperatureOccurrence;
	private boolean             maxTemperatureOccurrence;
	private Calendar            mPeriodStart;
	private Calendar            mPeriodEnd;
	private Pressure            mAltimeter;
	/**
	 * The list setters keep the caller's list and the getters return that same list, so adding to
	 * the result of getClouds() changes this forecast directly.
	 */
	private ArrayList<Cloud>    mClouds;
	private Wind                mWind;
	private WindShear           mWindShear;
	private Visibility          mVisibility;
	private ArrayList<WeatherType>   mPhenomenons;
	private ArrayList<Icing>         mIcing;
	private ArrayList<Turbulence>    mTurbulences;
	

	
	/**
	 * One Calendar instance is shared by the date, both temperature dates, period start and
	 * period end. Changing it through any getter changes all five, so give a field its own
	 * value with a new Calendar passed to its setter.
	 */
	public Forecast(){
		// Calendar.getInstance() gives the current time in the default time zone and locale, so a
		// new Forecast is dated to the moment it was created.
		Calendar date = Calendar.getInstance(); 
		
		this.setRaw("");
		this.setDate(date);
		this.setType(ForecastType.STANDARD);
		this.setFlightRule(FlightRule.UNKNOWN);
		
		// Min and max get separate TemperatureAir objects, unlike the dates, so changing one
		// through its getter leaves the other alone.
		this.setMinTemperature(new TemperatureAir());
		this.setMaxTemperature(new TemperatureAir());
		
		this.setMinTemperatureDate(date);
		this.setMaxTemperatureDate(date);
		this.setPeriodStart(date);
		this.setPeriodEnd(date);
		
		this.setAltimeter(new Pressure());
		// Each Forecast gets its own new lists, so two forecasts share a list only if a setter is
		// given the same one.
		this.setClouds(new ArrayList<Cloud>());
		this.setWind(new Wind());
		this.setWindShear(new WindShear());
		this.setVisibility(new Visibility());
		this.setPhenomenons(new ArrayList<WeatherType>());
		this.setIcing(new ArrayList<Icing>());
		this.setTurbulences(new ArrayList<Turbulence>());
	}
	
	/**
	 * this() must come first, so all the defaults are set and then only the raw text is replaced.
	 */
	public Forecast(String raw){
		this();
		this.setRaw(raw);
	}
	
	public String getRaw() {
		return mRaw;
	}
	public void setRaw(String raw) {
		mRaw = raw;
	}
	public Calendar getDate() {
		return mDate;
	}
	public void setDate(Calendar date) {
		mDate = date;
	}
	public ForecastType getType() {
		return mType;
	}
	public void setType(ForecastType type) {
		mType = type;
	}
	public FlightRule getFlightRule() {
		return mFlightRule;
	}
	public void setFlightRule(FlightRule flightRule) {
		mFlightRule = flightRule;
	}
	public int getProbability() {
		return mProbability;
	}
	public void setProbability(int probability) {
		mProbability = probability;
	}	
	public boolean isNsw() {
		return mNsw;
	}
	public void setNsw(boolean nsw) {
		mNsw = nsw;
	}
	public TemperatureAir getMinTemperature() {
		return mMinTemperature;
	}
	public void setMinTemperature(TemperatureAir minTemperature) {
		mMinTemperature = minTemperature;
	}
	public TemperatureAir getMaxTemperature() {
		return mMaxTemperature;
	}
	public void setMaxTemperature(TemperatureAir maxTemperature) {
		mMaxTemperature = maxTemperature;
	}
	public Calendar getMinTemperatureDate() {
		return mMinTemperatureDate;
	}
	public void setMinTemperatureDate(Calendar minTemperatureDate) {
		mMinTemperatureDate = minTemperatureDate;
	}
	public Calendar getMaxTemperatureDate() {
		return mMaxTemperatureDate;
	}
	public void setMaxTemperatureDate(Calendar maxTemperatureDate) {
		mMaxTemperatureDate = maxTemperatureDate;
	}
	public boolean isMinTemperatureOccurrence() {
		return minTemperatureOccurrence;
	}
	public void setMinTemperatureOccurrence(boolean minTemperatureOccurrence) {
		this.minTemperatureOccurrence = minTemperatureOccurrence;
	}
	public boolean isMaxTemperatureOccurrence() {
		return maxTemperatureOccurrence;
	}
	public void setMaxTemperatureOccurrence(boolean maxTemperatureOccurrence) {
		this.maxTemperatureOccurrence = maxTemperatureOccurrence;
	}
	public Calendar getPeriodStart() {
		return mPeriodStart;
	}
	public void setPeriodStart(Calendar periodStart) {
		mPeriodStart = periodStart;
	}
	public Calendar getPeriodEnd() {
		return mPeriodEnd;
	}
	public void setPeriodEnd(Calendar periodEnd) {
		mPeriodEnd = periodEnd;
	}
	public Pressure getAltimeter() {
		return mAltimeter;
	}
	public void setAltimeter(Pressure altimeter) {
		mAltimeter = altimeter;
	}
	public ArrayList<Cloud> getClouds() {
		return mClouds;
	}
	public void setClouds(ArrayList<Cloud> clouds) {
		mClouds = clouds;
	}
	public Wind getWind() {
		return mWind;
	}
	public void setWind(Wind wind) {
		mWind = wind;
	}
	public WindShear getWindShear() {
		return mWindShear;
	}
	public void setWindShear(WindShear windShear) {
		mWindShear = windShear;
	}
	public Visibility getVisibility() {
		return mVisibility;
	}
	public void setVisibility(Visibility visibility) {
		mVisibility = visibility;
	}
	public ArrayList<WeatherType> getPhenomenons() {
		return mPhenomenons;
	}
	public void setPhenomenons(ArrayList<WeatherType> phenomenons) {
		mPhenomenons = phenomenons;
	}
	public ArrayList<Icing> getIcing() {
		return mIcing;
	}
	public void setIcing(ArrayList<Icing> icing) {
		mIcing = icing;
	}
	public ArrayList<Turbulence> getTurbulences() {
		return mTurbulences;
	}
	public void setTurbulences(ArrayList<Turbulence> turbulences) {
		mTurbulences = turbulences;
	}
}
