package valdaria.android.metar.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import valdaria.android.metar.R;
import valdaria.android.metar.model.Airport;
import valdaria.android.metar.model.metar.Cloud;
import valdaria.android.metar.model.metar.WeatherType;
import valdaria.android.metar.model.taf.Forecast;
import valdaria.android.metar.model.taf.Icing;
import valdaria.android.metar.model.taf.Turbulence;
import valdaria.android.metar.utils.NumberFormatHelper;
import valdaria.android.metar.utils.UnitsConverter;
import valdaria.android.metar.utils.enums.CloudCover;
import valdaria.android.metar.utils.enums.CloudType;
import valdaria.android.metar.utils.enums.ForecastType;
import valdaria.android.metar.utils.enums.PhenomenonDescription;
import valdaria.android.metar.utils.enums.PhenomenonProximity;
import valdaria.android.metar.utils.enums.units.HeightUnit;
import valdaria.android.metar.utils.enums.units.VisibilityUnit;

import java.util.ListIterator;

/**
 * Fragment that lists an airport's TAF forecasts, one inflated card per forecast, and rebuilds
 * that list on resume or whenever a local update broadcast arrives.
 */
public class AirportForecastFragment extends Fragment {

	/**
	 * Set to the hosting activity in onCreate and used for the helpers, the inflater and the
	 * LocalBroadcastManager calls.
	 */
	private Context mContext;
	private UnitsConverter mUnitsConverter;
	private NumberFormatHelper mNumberHelper;
	private LayoutInflater mLayoutInflater;
	private Airport mAirport;
	private LinearLayout mForecastContainer;

	/**
	 * Only local broadcasts carrying this exact action string reach mUpdateReceiver, so the sender
	 * and the filter must use the same value.
	 */
	private final String BROADCAST_UPDATE = "valdaria.android.metar.update";
	/**
	 * Changed only through setThreadRunning. It decides whether onResume rebuilds the list and
	 * whether the empty placeholder may replace existing cards.
	 */
	private boolean isThreadRunning = false;

	private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Passing false means a broadcast-driven refresh always shows the empty placeholder
			// when there are no forecasts, whatever the thread flag says.
			updateUI(false);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helpers and inflater created here are used by updateUI, which onCreateView calls.
		// onCreate must therefore have run before the first view is built.
		mContext = getActivity();
		mUnitsConverter = new UnitsConverter(mContext);
		mNumberHelper = new NumberFormatHelper(mContext);
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_airport_forecast, container, false);
		mForecastContainer = (LinearLayout) rootView
				.findViewById(R.id.forecast_container);
		// updateUI dereferences getAirport() with no null check, so setAirport must have been
		// called before the view is created.
		updateUI(true);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Number formatting preferences are reloaded first, so any rebuild below uses the current
		// settings.
		mNumberHelper.updatePrefs();
		// While the flag is set, the rebuild is skipped and the current cards stay on screen until
		// an update broadcast triggers updateUI(false).
		if (!isThreadRunning())
			updateUI(true);
		// The receiver is registered here and unregistered in onPause, so broadcasts only redraw
		// the list while the fragment is resumed. The two calls must stay paired.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				mUpdateReceiver, new IntentFilter(BROADCAST_UPDATE));
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
				mUpdateReceiver);
	}

	/**
	 * Clears the container and inflates one card per forecast with non-empty raw text, hiding each
	 * table row whose data is absent. When there are no forecasts, the else branch condition
	 * reduces to "not running or not fromInside". For example, fromInside=true with the thread
	 * running leaves the old views untouched, while fromInside=false always shows the placeholder.
	 */
	private void updateUI(boolean fromInside) {
		if (!getAirport().getTaf().getForecasts().isEmpty()) {
			mForecastContainer.removeAllViews();
			for (Forecast forecast : getAirport().getTaf().getForecasts()) {
				// Forecasts with an empty raw string get no card at all, even though the list as a
				// whole is not empty.
				if (forecast.getRaw().length() > 0) {
					LinearLayout forecastView = (LinearLayout) mLayoutInflater
							.inflate(R.layout.airport_forecast_single,
									mForecastContainer, false);
					TextView forecastRaw = (TextView) forecastView
							.findViewById(R.id.forecast_raw);
					forecastRaw.setText(forecast.getRaw());

					TextView forecastCategory = (TextView) forecastView
							.findViewById(R.id.forecast_category);
					// The flight rule's enum name is the label text, and its getColor() is used as
					// a background resource id.
					forecastCategory.setText(forecast.getFlightRule().name());
					forecastCategory.setBackgroundResource(forecast
							.getFlightRule().getColor());

					StringBuilder period = new StringBuilder();
					period.append(mUnitsConverter
							.clock(forecast.getPeriodStart()));

					// A FROM forecast shows only its start time. Every other type shows "start to
					// end", built from the two clock strings.
					if (forecast.getType() != ForecastType.FROM)
						period.append(" to ").append(
								mUnitsConverter.clock(forecast
										.getPeriodEnd()));

					TextView forecastPeriod = (TextView) forecastView
							.findViewById(R.id.forecast_period);
					forecastPeriod.setText(period.toString());

					TextView forecastType = (TextView) forecastView
							.findViewById(R.id.forecast_type);
					forecastType.setText(forecast.getType().getString());

					TableRow forecastProbRow = (TableRow) forecastView
							.findViewById(R.id.forecast_probability_row);
					TextView forecastProb = (TextView) forecastView
							.findViewById(R.id.forecast_probability);
					// The probability row is kept only for PROBABLE forecasts. For every other
					// type it is hidden, so the unset text never shows.
					if (forecast.getType() == ForecastType.PROBABLE)
						forecastProb.setText(forecast.getProbability() + "");
					else
						forecastProbRow.setVisibility(View.GONE);

					TableRow forecastTemperatureRow = (TableRow) forecastView
							.findViewById(R.id.forecast_temperature_row);
					TextView forecastTemperature = (TextView) forecastView
							.findViewById(R.id.forecast_temperature);
					// The row is shown if either temperature extreme occurs. When both occur, the
					// maximum comes first, followed by a newline and then the minimum.
					if (forecast.isMaxTemperatureOccurrence()
							|| forecast.isMinTemperatureOccurrence()) {
						StringBuilder forecastTemp = new StringBuilder();
						if (forecast.isMaxTemperatureOccurrence()) {
							forecastTemp
									.append(getString(R.string.forecast_maximum_temperature))
									.append(getString(R.string.forecast_s_of_s))
									.append(mNumberHelper
											.formatTemperature(forecast
													.getMaxTemperature()
													.getValue()))
									.append(forecast.getMaxTemperature()
											.getUnit().getShortString())
									.append(getString(R.string.forecast_s_on_s))
									.append(mUnitsConverter
											.clock(forecast
													.getMaxTemperatureDate()));
							if (forecast.isMinTemperatureOccurrence())
								forecastTemp.append("\n");
						}
						if (forecast.isMinTemperatureOccurrence())
							forecastTemp
									.append(getString(R.string.forecast_minimum_temperature))
									.append(getString(R.string.forecast_s_of_s))
									.append(mNumberHelper
											.formatTemperature(forecast
													.getMinTemperature()
													.getValue()))
									.append(forecast.getMinTemperature()
											.getUnit().getShortString())
									.append(getString(R.string.forecast_s_on_s))
									.append(mUnitsConverter
											.clock(forecast
													.getMinTemperatureDate()));
						forecastTemperature.setText(forecastTemp.toString());
					} else
						forecastTemperatureRow.setVisibility(View.GONE);

					TableRow forecastMinAltimeterRow = (TableRow) forecastView
							.findViewById(R.id.forecast_minimum_altimeter_row);
					TextView forecastMinAltimeter = (TextView) forecastView
							.findViewById(R.id.forecast_minimum_altimeter);
					// A non-positive altimeter value is treated as not reported and hides the row.
					if (forecast.getAltimeter().getValue() > 0)
						forecastMinAltimeter.setText(mNumberHelper
								.formatPressure(forecast.getAltimeter()
										.getValue())
								+ forecast.getAltimeter().getUnit().getString());
					else
						forecastMinAltimeterRow.setVisibility(View.GONE);

					TextView forecastWind = (TextView) forecastView
							.findViewById(R.id.forecast_wind);
					StringBuilder forecastWindText = new StringBuilder();
					// A variable wind replaces the "from the N°" direction part. Speed and unit
					// are then appended in both cases.
					if (!forecast.getWind().isVariable())
						forecastWindText
								.append(getString(R.string.forecast_from_the_s))
								.append(forecast.getWind().getDirection() + "°");
					else
						forecastWindText
								.append(getString(R.string.airport_weather_wind_variable));

					forecastWindText
							.append(getString(R.string.forecast_s_at_s))
							.append(mNumberHelper.formatSpeed(forecast
									.getWind().getValue()))
							.append(forecast.getWind().getUnit()
									.getShortString());

					// The gust value is formatted with the wind's unit, because the gust carries
					// no unit of its own here.
					if (!forecast.getWind().isNoGusts())
						forecastWindText
								.append(getString(R.string.forecast_gusting_to))
								.append(mNumberHelper
										.formatSpeed(forecast.getWind()
												.getGust().getValue()))
								.append(forecast.getWind().getUnit()
										.getShortString());
					forecastWind.setText(forecastWindText.toString());

					TableRow forecastWindShearRow = (TableRow) forecastView
							.findViewById(R.id.forecast_wind_shear_row);
					TextView forecastWindShear = (TextView) forecastView
							.findViewById(R.id.forecast_wind_shear);
					StringBuilder windShear = new StringBuilder();
					// A positive height takes precedence. The "conds" text is used only when no
					// height is given, and the row is hidden when neither applies.
					if (forecast.getWindShear().getHeight() > 0) {
						windShear
								.append(getString(R.string.forecast_at_s))
								.append(mNumberHelper.formatHeight(forecast
										.getWindShear().getHeight()))
								.append(forecast.getWindShear()
										.getHeightUnit().getShortString())
								.append(getString(R.string.forecast_s_from_s))
								.append(forecast.getWindShear()
										.getDirection() + "° ")
								.append(getString(R.string.forecast_at_s))
								.append(mNumberHelper.formatSpeed(forecast
										.getWindShear().getSpeed()))
								.append(forecast.getWindShear().getSpeedUnit()
										.getShortString());
						forecastWindShear.setText(windShear.toString());
					} else if (forecast.getWindShear().isConds()) {
						windShear
								.append(getString(R.string.forecast_wind_shear_conds));
						forecastWindShear.setText(windShear.toString());
					} else
						forecastWindShearRow.setVisibility(View.GONE);

					TableRow forecastVisRow = (TableRow) forecastView
							.findViewById(R.id.forecast_visibility_row);
					TextView forecastVis = (TextView) forecastView
							.findViewById(R.id.forecast_visibility);
					StringBuilder visText = new StringBuilder();
					// Unknown visibility hides the row. CAVOK, or a value at or above the shown
					// limits (9999 in M, 32805 in FT), reads "no limit". Anything else is the
					// formatted value plus its unit's short string.
					if (forecast.getVisibility().isUnknown())
						forecastVisRow.setVisibility(View.GONE);
					else if (forecast.getVisibility().isCavok()
							|| (forecast.getVisibility().getUnit() == VisibilityUnit.M && forecast
									.getVisibility().getValue() >= 9999)
							|| (forecast.getVisibility().getUnit() == VisibilityUnit.FT && forecast
									.getVisibility().getValue() >= 32805)) {
						visText.append("no limit");
						forecastVis.setText(visText);
					} else {
						visText.append(mNumberHelper
								.formatVisibility(forecast.getVisibility()
										.getValue()))
								.append(forecast.getVisibility().getUnit()
										.getShortString());
						forecastVis.setText(visText);
					}

					TableRow forecastCloudsRow = (TableRow) forecastView
							.findViewById(R.id.forecast_clouds_row);
					TextView forecastClouds = (TextView) forecastView
							.findViewById(R.id.forecast_clouds);

					if (!forecast.getClouds().isEmpty()) {
						StringBuilder cloudsText = new StringBuilder();
						for (ListIterator<Cloud> iterator = forecast
								.getClouds().listIterator(); iterator.hasNext();) {
							Cloud cloud = iterator.next();
							cloudsText.append(cloud.getCover().getString());
							// For these four cover codes only the cover string is written, with no
							// "at" height part.
							if (cloud.getCover() != CloudCover.CLR
									&& cloud.getCover() != CloudCover.SKC
									&& cloud.getCover() != CloudCover.NSC
									&& cloud.getCover() != CloudCover.NONE) {
								cloudsText
										.append(getString(R.string.forecast_clouds_at));
								// A layer with height 0 or less still gets the "clouds at" text
								// but no height or type. Otherwise the height is converted through
								// mUnitsConverter before formatting, so the unit shown may differ
								// from cloud.getUnit().
								if (cloud.getHeight() > 0) {
									Pair<Double, HeightUnit> cloudHeight = mUnitsConverter
											.height(cloud.getHeight(),
													cloud.getUnit(), true);
									cloudsText
											.append(getString(R.string.forecast_at_s))
											.append(mNumberHelper
													.formatHeight(cloudHeight.first))
											.append(cloudHeight.second
													.getShortString());
									// The cloud type's enum name is appended only when it is not
									// NONE.
									if (cloud.getType() != CloudType.NONE)
										cloudsText.append(" "
												+ cloud.getType().name());
								}
							}
							// Newlines go between entries only, so the text has no trailing blank
							// line. The same pattern is used in the weather, icing and turbulence
							// loops below.
							if (iterator.hasNext())
								cloudsText.append("\n");
						}
						forecastClouds.setText(cloudsText);
					} else
						forecastCloudsRow.setVisibility(View.GONE);

					TableRow forecastWeatherRow = (TableRow) forecastView
							.findViewById(R.id.forecast_weather_row);
					TextView forecastWeather = (TextView) forecastView
							.findViewById(R.id.forecast_weather);

					if (!forecast.getPhenomenons().isEmpty()) {
						StringBuilder weatherText = new StringBuilder();
						for (ListIterator<WeatherType> iterator = forecast
								.getPhenomenons().listIterator(); iterator
								.hasNext();) {
							WeatherType type = iterator.next();
							// Intensity and type are always written, each followed by a space,
							// while description and proximity are added only when not NONE. For
							// example, an entry whose description and proximity are both NONE
							// yields "intensity type ".
							weatherText.append(type.getIntensity().getString()
									+ " ");
							if (type.getDescription() != PhenomenonDescription.NONE)
								weatherText.append(type.getDescription()
										.getString() + " ");
							weatherText.append(type.getType().getString()
									+ " ");
							if (type.getProximity() != PhenomenonProximity.NONE)
								weatherText.append(type.getProximity()
										.getString());
							if (iterator.hasNext())
								weatherText.append("\n");
						}
						forecastWeather.setText(weatherText);
					} else
						forecastWeatherRow.setVisibility(View.GONE);

					TableRow forecastIcingRow = (TableRow) forecastView
							.findViewById(R.id.forecast_icing_row);
					TextView forecastIcing = (TextView) forecastView
							.findViewById(R.id.forecast_icing);

					if (!forecast.getIcing().isEmpty()) {
						StringBuilder icingText = new StringBuilder();
						for (ListIterator<Icing> iterator = forecast.getIcing()
								.listIterator(); iterator.hasNext();) {
							Icing icing = iterator.next();
							// Each icing line reads intensity, "from" base, "to" depth, with the
							// unit appended once after the depth value.
							icingText
									.append(icing.getIntensity().getString())
									.append(getString(R.string.forecast_s_from_s))
									.append(mNumberHelper.formatHeight(icing
											.getLayerBase()))
									.append(getString(R.string.forecast_s_to_s))
									.append(mNumberHelper.formatHeight(icing
											.getLayerDepth()))
									.append(icing.getUnit().getShortString());
							if (iterator.hasNext())
								icingText.append("\n");
						}
						forecastIcing.setText(icingText);
					} else
						forecastIcingRow.setVisibility(View.GONE);

					TableRow forecastTurbRow = (TableRow) forecastView
							.findViewById(R.id.forecast_turbulences_row);
					TextView forecastTurb = (TextView) forecastView
							.findViewById(R.id.forecast_turbulences);

					if (!forecast.getTurbulences().isEmpty()) {
						StringBuilder turbText = new StringBuilder();
						for (ListIterator<Turbulence> iterator = forecast
								.getTurbulences().listIterator(); iterator
								.hasNext();) {
							Turbulence turb = iterator.next();
							// This builds the same line layout as icing, here from the turbulence
							// intensity, layer base, layer depth and unit.
							turbText.append(
									turb.getIntensity().getString()
											+ getString(R.string.forecast_s_from_s))
									.append(mNumberHelper
											.formatHeight(turb.getLayerBase()))
									.append(getString(R.string.forecast_s_to_s))
									.append(mNumberHelper.formatHeight(turb
											.getLayerDepth()))
									.append(turb.getUnit().getShortString());
							if (iterator.hasNext())
								turbText.append("\n");
						}
						forecastTurb.setText(turbText);
					} else
						forecastTurbRow.setVisibility(View.GONE);

					// Each card is added only after all its rows are filled or hidden. Cards
					// appear in the same order as the forecast list.
					mForecastContainer.addView(forecastView);
				}
			}
		} else if ((!isThreadRunning() && fromInside) || !fromInside) {
			TextView empty = (TextView) mLayoutInflater.inflate(
					R.layout.airport_forecast_empty, mForecastContainer, false);
			mForecastContainer.removeAllViews();
			mForecastContainer.addView(empty);
		}
	}

	public Airport getAirport() {
		return mAirport;
	}

	/**
	 * The stored airport is read on every updateUI call, so it must be set before onCreateView and
	 * before any update broadcast is received.
	 */
	public void setAirport(Airport airport) {
		this.mAirport = airport;
	}

	public boolean isThreadRunning() {
		return isThreadRunning;
	}

	/**
	 * Callers set this to stop onResume from rebuilding the list and to stop the empty placeholder
	 * replacing cards during lifecycle-driven refreshes.
	 */
	public void setThreadRunning(boolean isThreadRunning) {
		this.isThreadRunning = isThreadRunning;
	}
}
