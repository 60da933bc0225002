/*
 * Shows one METAR observation as a table: a flight-rule badge, the raw report, observation time,
 * air and dewpoint temperatures, pressure, wind, visibility, cloud layers and weather phenomena.
 * The metar is either handed in through setMetar or rebuilt in onCreate from the ICAO and raw text
 * kept in the arguments. onCreate then derives the flight rule, onCreateView inflates the layout
 * and caches its views, and onViewCreated fills those views. That order is required, since
 * onViewCreated reads fields the two earlier callbacks set. Rows with nothing to show are hidden
 * with GONE.
 */
package valdaria.android.metar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import valdaria.android.metar.R;
import valdaria.android.metar.model.metar.Cloud;
import valdaria.android.metar.model.metar.Metar;
import valdaria.android.metar.model.metar.Visibility;
import valdaria.android.metar.model.metar.WeatherType;
import valdaria.android.metar.utils.NumberFormatHelper;
import valdaria.android.metar.utils.UnitsConverter;
import valdaria.android.metar.utils.enums.CloudCover;
import valdaria.android.metar.utils.enums.FlightRule;
import valdaria.android.metar.utils.enums.PhenomenonDescription;
import valdaria.android.metar.utils.enums.PhenomenonProximity;
import valdaria.android.metar.utils.enums.units.HeightUnit;
import valdaria.android.metar.utils.enums.units.VisibilityUnit;
import valdaria.android.metar.utils.interpretes.FlightRuleInterpreter;
import valdaria.android.metar.utils.interpretes.MetarInterpreter;

import java.util.ArrayList;
import java.util.ListIterator;

public class MetarHistoryFragment extends Fragment {
	private Context mContext;
	private UnitsConverter mUnitsConverter;
	private NumberFormatHelper mNumberHelper;
	/**
	 * Holds the observation shown. It is either set by setMetar or parsed in onCreate, and
	 * onViewCreated reads it.
	 */
	private Metar mMetar;
	/**
	 * A value of UNKNOWN hides the badge instead of showing a rule name.
	 */
	private FlightRule mFlightRule;
	/**
	 * These view fields are assigned in onCreateView and are only valid from then on;
	 * onViewCreated is what fills them.
	 */
	private TextView mHistoryFlightRule;
	private TextView mHistoryRaw;
	private TextView mHistoryConditions;
	private TextView mHistoryTemperatureAir;
	private TextView mHistoryTemperatureDewpoint;
	private TextView mHistoryPressure;
	private TextView mHistoryWinds;
	private TextView mHistoryVisibility;
	private TextView mHistoryClouds;
	private TextView mHistoryWeather;
	private TableRow mHistoryCloudsRow;
	private TableRow mHistoryWeatherRow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The context is the hosting activity; the converter and formatter built from it produce
		// all the text below.
		mContext = getActivity();
		mUnitsConverter = new UnitsConverter(mContext);
		mNumberHelper = new NumberFormatHelper(mContext);
		// A fragment the system builds again (after a rotation, say) gets its metar back from the
		// arguments setMetar stored.
		if (mMetar == null) {
			// Only the ICAO and raw text survive in the arguments, so the report is parsed again
			// with processBasics to recover its fields.
			Metar metar = new Metar(getArguments().getString("icao"), getArguments().getString("raw"));
			mMetar = new MetarInterpreter(mContext, metar).processBasics();
		}

		// Runs on every onCreate, so the rule always matches whichever metar ended up in mMetar.
		FlightRuleInterpreter flightRuleInterpreter = new FlightRuleInterpreter(mContext, mMetar);
		mFlightRule = flightRuleInterpreter.processMetar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_metar_history, container, false);

		mHistoryFlightRule = (TextView) rootView.findViewById(R.id.metar_history_flight_rule);
		mHistoryRaw = (TextView) rootView.findViewById(R.id.metar_history_raw);
		mHistoryConditions = (TextView) rootView.findViewById(R.id.metar_history_conditions_at);
		mHistoryTemperatureAir = (TextView) rootView.findViewById(R.id.metar_history_temperature_air);
		mHistoryTemperatureDewpoint = (TextView) rootView.findViewById(R.id.metar_history_temperature_dewpoint);
		mHistoryPressure = (TextView) rootView.findViewById(R.id.metar_history_pressure);
		mHistoryWinds = (TextView) rootView.findViewById(R.id.metar_history_winds);
		mHistoryVisibility = (TextView) rootView.findViewById(R.id.metar_history_visibility);
		mHistoryClouds = (TextView) rootView.findViewById(R.id.metar_history_clouds);
		mHistoryWeather = (TextView) rootView.findViewById(R.id.metar_history_weather);
		mHistoryCloudsRow = (TableRow) rootView.findViewById(R.id.metar_history_clouds_row);
		mHistoryWeatherRow = (TableRow) rootView.findViewById(R.id.metar_history_weather_row);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		StringBuilder builder = new StringBuilder();

		// The badge text is the enum constant's name, and its background comes from the rule's
		// colour resource.
		if (mFlightRule != FlightRule.UNKNOWN) {
			mHistoryFlightRule.setText(mFlightRule.name());
			mHistoryFlightRule.setBackgroundResource(mFlightRule.getColor());
		} else {
			mHistoryFlightRule.setVisibility(View.GONE);
		}

		mHistoryRaw.setText(mMetar.getRaw());
		mHistoryConditions.setText(mUnitsConverter.clock(mMetar.getObservationDate()));

		mHistoryTemperatureAir.setText(mNumberHelper.formatTemperature(mMetar.getTemperatureAir().getValue()) + mMetar.getTemperatureAir().getUnit().getShortString());
		mHistoryTemperatureDewpoint.setText(mNumberHelper.formatTemperature(mMetar.getTemperatureDewpoint().getValue()) + mMetar.getTemperatureDewpoint().getUnit().getShortString());

		mHistoryPressure.setText(mNumberHelper.formatPressure(mMetar.getPressure().getValue()) + mMetar.getPressure().getUnit().getString());

		// The format string receives three arguments in order: the direction with a degree sign
		// appended (270 becomes "270°"), the formatted speed and the unit's short string.
		String resWinds = mContext.getString(R.string.metar_history_winds_from_the_at);
		mHistoryWinds.setText(String.format(resWinds, mMetar.getWind().getDirection() + "°", mNumberHelper.formatSpeed(mMetar.getWind().getValue()), mMetar.getWind().getUnit().getShortString()));

		Visibility visibility = mMetar.getVisibility();
		builder = new StringBuilder();

		// The checks run in order, so an unknown visibility shows "N/A" even if other flags are
		// set. A value of 9999 or more in metres, or 32805 or more in feet, shows "no limit". So
		// 9999 M gives "no limit", while 8000 M gives the formatted value followed by the unit's
		// short string.
		if (visibility.isUnknown()) {
			builder.append("N/A");
		} else if (visibility.isCavok()) {
			builder.append("no limit");
		} else if (visibility.getUnit() == VisibilityUnit.M && visibility.getValue() >= 9999) {
			builder.append("no limit");
		} else if (visibility.getUnit() == VisibilityUnit.FT && visibility.getValue() >= 32805) {
			builder.append("no limit");
		} else {
			builder.append(mNumberHelper.formatVisibility(mMetar.getVisibility().getValue()));
			builder.append(mMetar.getVisibility().getUnit().getShortString());
		}

		mHistoryVisibility.setText(builder);

		boolean noClouds = false;

		// If there is a clear cloud cover, then it is useless to print them
		for (Cloud cloud : mMetar.getClouds()) {
			if (cloud.getCover() == CloudCover.CLR || cloud.getCover() == CloudCover.SKC || cloud.getCover() == CloudCover.NSC) {
				noClouds = true;
				break;
			}
		}

		// The cloud row is hidden when the list is empty or when any layer has CLR, SKC or NSC
		// cover.
		if (!mMetar.getClouds().isEmpty() && !noClouds) {
			builder = new StringBuilder();
			ListIterator<Cloud> iterator = mMetar.getClouds().listIterator();
			Cloud cloud;
			Pair<Double, HeightUnit> cloudHeight;
			while (iterator.hasNext()) {
				cloud = iterator.next();
				// The layer height is converted through the units converter, which returns the
				// number and its unit as a pair.
				cloudHeight = mUnitsConverter.height(cloud.getHeight(), cloud.getUnit(), true);
				// Each layer line is raw text, type, cover, height and unit, each followed by a
				// space. Layers are separated by newlines, with none after the last layer.
				builder.append(cloud.getRaw() + " ");
				builder.append(cloud.getType().getString() + " ");
				builder.append(cloud.getCover().getString() + " ");
				builder.append(mNumberHelper.formatHeight(cloudHeight.first) + " ");
				builder.append(cloudHeight.second.getShortString() + " ");

				if (iterator.hasNext()) {
					builder.append("\n");
				}
			}

			// The clouds text is set only when the builder holds more than three characters.
			if (builder.length() > 3) {
				mHistoryClouds.setText(builder);
			}
		} else {
			mHistoryCloudsRow.setVisibility(View.GONE);
		}

		// For each phenomenon, the intensity and type are always written. The description and
		// proximity are written only when they are not NONE. Entries are newline-separated, and an
		// empty list hides the weather row.
		ArrayList<WeatherType> phenomenons = mMetar.getPhenomenons();
		builder = new StringBuilder();

		if (!phenomenons.isEmpty()) {
			ListIterator<WeatherType> iterator = phenomenons.listIterator();
			WeatherType weatherType;
			while (iterator.hasNext()) {
				weatherType = iterator.next();

				builder.append(weatherType.getIntensity().getString() + " ");

				if (weatherType.getDescription() != PhenomenonDescription.NONE) {
					builder.append(weatherType.getDescription().getString() + " ");
				}

				builder.append(weatherType.getType().getString() + " ");

				if (weatherType.getProximity() != PhenomenonProximity.NONE) {
					builder.append(weatherType.getProximity().getString());
				}

				if (iterator.hasNext()) {
					builder.append("\n");
				}
			}

			mHistoryWeather.setText(builder);
		} else {
			mHistoryWeatherRow.setVisibility(View.GONE);
		}
	}

	/**
	 * For a fragment the system rebuilt, this returns the metar parsed in onCreate from the stored
	 * arguments.
	 */
	public Metar getMetar() {
		return mMetar;
	}

	/**
	 * Must be called before the fragment is added, because onCreate and onViewCreated read mMetar.
	 * Its ICAO and raw text are kept in the arguments, from which onCreate reads it again when the
	 * system builds the fragment anew.
	 */
	public void setMetar(Metar metar) {
		// Setting the field directly makes onCreate skip re-parsing while this instance lives. The
		// new Bundle replaces any earlier arguments.
		mMetar = metar;
		Bundle arguments = new Bundle();
		arguments.putString("icao", metar.getICAO());
		arguments.putString("raw", metar.getRaw());
		setArguments(arguments);
	}

}
