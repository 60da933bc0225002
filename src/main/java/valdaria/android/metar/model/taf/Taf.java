package valdaria.android.metar.model.taf;

import java.util.ArrayList;

/**
 * A TAF report: its raw text, the station code and the forecast periods parsed from it.
 */
public class Taf {
	private String                  mRaw;
	private String                  mICAO;
	private ArrayList<Forecast>     mForecasts;
	
	public Taf() {
		this.setRaw("");
		this.setICAO("");
		this.setForecasts(new ArrayList<Forecast>());
	}
	
	public Taf(String raw){
		this();
		this.setRaw(raw);
	}
	
	public Taf(String icao, String raw){
		// The chain runs Taf(icao, raw), then Taf(raw), then Taf(). The empty defaults are set
		// first and then overwritten.
		this(raw);
		this.setICAO(icao);
	}

	public String getRaw() {
		return mRaw;
	}

	public void setRaw(String raw) {
		mRaw = raw;
	}

	public String getICAO() {
		return mICAO;
	}

	public void setICAO(String iCAO) {
		mICAO = iCAO;
	}

	public ArrayList<Forecast> getForecasts() {
		return mForecasts;
	}

	public void setForecasts(ArrayList<Forecast> forecasts) {
		mForecasts = forecasts;
	}
}
