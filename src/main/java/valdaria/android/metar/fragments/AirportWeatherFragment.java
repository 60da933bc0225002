/*
 * Renders the decoded METAR of one airport as a scrollable board of optional sections, or a
 * placeholder view when no raw report exists. onCreateView inflates both alternatives without
 * attaching them and calls updateUI. updateUI runs the report through MetarInterpreter and
 * FlightRuleInterpreter, fills or hides each section, stores the flight rule back on the Airport
 * and swaps one alternative into the container. While the fragment is resumed, a local broadcast
 * on the update action also triggers updateUI. A running-load flag set by the host stops lifecycle
 * refreshes from replacing the container while a load is in progress.
 */
package valdaria.android.metar.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import valdaria.android.metar.R;
import valdaria.android.metar.model.Airport;
import valdaria.android.metar.model.metar.Metar;
import valdaria.android.metar.model.metar.Runway;
import valdaria.android.metar.model.metar.WeatherType;
import valdaria.android.metar.utils.NumberFormatHelper;
import valdaria.android.metar.utils.UnitsConverter;
import valdaria.android.metar.utils.enums.FlightRule;
import valdaria.android.metar.utils.enums.NatoColorCode;
import valdaria.android.metar.utils.enums.PhenomenonDescription;
import valdaria.android.metar.utils.enums.PhenomenonProximity;
import valdaria.android.metar.utils.interpretes.FlightRuleInterpreter;
import valdaria.android.metar.utils.interpretes.MetarInterpreter;

import java.util.ArrayList;
import java.util.ListIterator;

public class AirportWeatherFragment extends Fragment {
	
	// Context
	private Context mContext;
	private NumberFormatHelper mNumberHelper;
	private UnitsConverter mUnitsConverter;

	// Weather
	private final String BROADCAST_UPDATE = "valdaria.android.metar.update";
	/**
	 * Set by the host through setAirport before onCreateView. updateUI reads its raw METAR and
	 * writes the computed flight rule back into it.
	 */
	private Airport mAirport;
	/**
	 * Result of the latest MetarInterpreter.process(), replaced on each updateUI call that finds a
	 * raw report.
	 */
	private Metar mMetar;
	
	// Boxes
	private ScrollView mWeatherBoard;
	/**
	 * mWeatherBoard and mWeatherMissing are the two alternatives that updateUI swaps into
	 * mWeatherContainer, and only one is attached after each swap.
	 */
	private LinearLayout mWeatherMissing;
	private LinearLayout mWeatherContainer;
	private LinearLayout mPhenomenonsBox;
	private LinearLayout mRemarksBox;
	private LinearLayout mRemarksTranslatedBox;
	private LinearLayout mRvrBox;
	private LinearLayout mNatoColorCodeBox;
	private LinearLayout mTemporaryBox;
	private LinearLayout mBecomingBox;

	// Texts
	private TextView mObservationText;
	private TextView mPhenomenonsText;
	private TextView mRemarksRawText;
	private TextView mRvrText;
	private TextView mFlightRuleText;
	private TextView mNatoColorCodeText;
	private TextView mTemporaryText;
	private TextView mBecomingText;

    /**
     * Registered only between onResume and onPause, so broadcasts sent while paused are missed. It
     * calls updateUI(false), which shows the placeholder for an empty report even while a load
     * runs.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUI(false);
		}
	};
	
	// Booleans
	private boolean isThreadRunning = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity is captured once and reused as context by the helpers,
		// MetarInterpreter and LocalBroadcastManager.
		mContext = getActivity();
		mNumberHelper = new NumberFormatHelper(mContext);
		mUnitsConverter = new UnitsConverter(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_airport_weather, container,	false);
		mWeatherContainer = (LinearLayout) rootView.findViewById(R.id.airport_weather_container);

		// Inflate our weather table
		mWeatherBoard = (ScrollView) inflater.inflate(R.layout.airport_weather_table, mWeatherContainer, false);
		// Both views get layout params from the container but stay detached (attachToRoot false)
		// until updateUI adds one, so the lookups below search mWeatherBoard directly.
		mWeatherMissing = (LinearLayout) inflater.inflate(R.layout.airport_weather_missing, mWeatherContainer, false);
		
		// Gather more boxes
		mPhenomenonsBox = (LinearLayout) mWeatherBoard.findViewById(R.id.airport_weather_phenomenons_box);
		mRemarksBox = (LinearLayout) mWeatherBoard.findViewById(R.id.airport_weather_remarks_box);
		mRemarksTranslatedBox = (LinearLayout) mWeatherBoard.findViewById(R.id.airport_weather_remarks_translated_box);
		mRvrBox = (LinearLayout) mWeatherBoard.findViewById(R.id.airport_weather_rvr_box);
		mNatoColorCodeBox = (LinearLayout) mWeatherBoard.findViewById(R.id.airport_weather_nato_color_code_box);
		mTemporaryBox = (LinearLayout) mWeatherBoard.findViewById(R.id.airport_weather_temporary_box);
		mBecomingBox = (LinearLayout) mWeatherBoard.findViewById(R.id.airport_weather_becoming_box);
        
        // Get text fields
        mObservationText = (TextView) mWeatherBoard.findViewById(R.id.airport_weather_observation_text);
        mPhenomenonsText = (TextView) mWeatherBoard.findViewById(R.id.airport_weather_phenomenons_text);
        mRemarksRawText = (TextView) mWeatherBoard.findViewById(R.id.airport_weather_remarks_text);
        mRvrText = (TextView) mWeatherBoard.findViewById(R.id.airport_weather_rvr_text);
        mNatoColorCodeText = (TextView) mWeatherBoard.findViewById(R.id.airport_weather_nato_color_code_text);
        mTemporaryText = (TextView) mWeatherBoard.findViewById(R.id.airport_weather_temporary_text);
        mBecomingText = (TextView) mWeatherBoard.findViewById(R.id.airport_weather_becoming_text);
        
        // The first fill happens here, before onResume, so getAirport() must already be set.
        // onResume may then run updateUI again.
        updateUI(true);
        
		return rootView;
		
	}
	
	@Override
    public void onResume() {
        super.onResume();
        mNumberHelper.updatePrefs();
        // Skipped while a load is running, so the current view is not swapped mid-load. The
        // receiver registered next refreshes once the update is broadcast.
        if (!isThreadRunning()) updateUI(true);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mUpdateReceiver, new IntentFilter(BROADCAST_UPDATE));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mUpdateReceiver);
        super.onPause();
    }
    
	/**
	 * fromInside is true for calls from this fragment's lifecycle and false for the broadcast.
	 * With an empty raw report the placeholder is shown, except when fromInside is true and a load
	 * is running, in which case the container is left unchanged.
	 */
	private void updateUI(boolean fromInside) {
		
		// Check if we have any METAR to display
		if (getAirport().getMetar().getRaw().length() > 0) {
			
			// Create a new interpreter
			MetarInterpreter metarInterpreter = new MetarInterpreter(mContext, getAirport().getMetar());
			
			// Translate METAR to easiest format
			mMetar = metarInterpreter.process();
			
			// Get flight rules
			FlightRuleInterpreter flightRulesInterpreter = new FlightRuleInterpreter(getActivity(), mMetar);
			// The flight rule is computed from the interpreted report and saved on the Airport
			// rather than shown by this method.
			FlightRule flightRule = flightRulesInterpreter.processMetar();
			getAirport().setFlightRule(flightRule);
			
			// Update Observation text
			mObservationText.setText(mUnitsConverter.clock(mMetar.getObservationDate()));

			// Phenomenons
			ArrayList<WeatherType> phenomenons = mMetar.getPhenomenons();
			// Each phenomenon becomes one line: the intensity text and a space, the description if
			// not NONE, the type and a space, then the proximity if not NONE. With two phenomena,
			// the second starts after a newline, and a line can end in a trailing space.
			if (!phenomenons.isEmpty()) {
				
				StringBuilder phenomenonsText = new StringBuilder();
				ListIterator<WeatherType> iterator = phenomenons.listIterator();
								
				while (iterator.hasNext()) {
					
					WeatherType phenomenon = iterator.next();
					
					phenomenonsText.append(phenomenon.getIntensity().getString() + " ");
					if (phenomenon.getDescription() != PhenomenonDescription.NONE) phenomenonsText.append(phenomenon.getDescription().getString() + " ");
						
					phenomenonsText.append(phenomenon.getType().getString() + " ");
					if (phenomenon.getProximity() != PhenomenonProximity.NONE) phenomenonsText.append(phenomenon.getProximity().getString());
					
					// Add new row if another one follows
					if (iterator.hasNext()) {
						phenomenonsText.append("\n");
					}
					
				}
				
				mPhenomenonsText.setText(phenomenonsText);
				mPhenomenonsBox.setVisibility(View.VISIBLE);
			} else {
				mPhenomenonsBox.setVisibility(View.GONE);
			}
			
			// Check if we have RVRs
			if (!mMetar.getRunwayVisualRange().isEmpty()) {
				
				// Each runway line is its raw group, a space and its translation, and lines are
				// joined by newlines with none at the end.
				StringBuilder rvrText = new StringBuilder();
				ListIterator<Runway> iterator = mMetar.getRunwayVisualRange().listIterator();
								
				while (iterator.hasNext()) {
					
					Runway rvr = iterator.next();
					
					rvrText.append(rvr.getRaw());
					rvrText.append(" ");
					rvrText.append(rvr.getTranslated());
					
					// Add new row if another one follows
					if (iterator.hasNext()) {
						rvrText.append("\n");
					}
					
				}
				
				mRvrText.setText(rvrText.toString());
				// VISIBLE is set again in each filled branch because the same views are reused
				// across updates, and an earlier report may have hidden them.
				mRvrBox.setVisibility(View.VISIBLE);
			} else {
				mRvrBox.setVisibility(View.GONE);
			}
			
			// Remarks
			if (mMetar.getRemark().getRaw().length() > 0) {
				
				mRemarksRawText.setText(mMetar.getRemark().getRaw());
				mRemarksBox.setVisibility(View.VISIBLE);
			    ArrayList<String> translatedRemarks = mMetar.getRemark().getTranslated();
			    // Old remark rows are cleared first, so repeated updates do not stack duplicates
			    // and a report without translations shows none.
			    mRemarksTranslatedBox.removeAllViews();
			    if (!translatedRemarks.isEmpty()) {
	
			    	ListIterator<String> iterator = translatedRemarks.listIterator();

			    	LayoutInflater inflater = LayoutInflater.from(mContext);
			    	
					while (iterator.hasNext()) {
						String translatedRemark = iterator.next();
						
						// Each translated remark gets its own inflated row, which is attached by
						// addView after its text is set.
						LinearLayout translatedRemarkBox = (LinearLayout) inflater.inflate(
							R.layout.airport_weather_box_remarks_translated,
							mRemarksTranslatedBox,
							false
						);
						
						TextView translatedRemarkRawText = (TextView) translatedRemarkBox.findViewById(R.id.airport_weather_remarks_translated_text);
						translatedRemarkRawText.setText(translatedRemark);
					    
						mRemarksTranslatedBox.addView(translatedRemarkBox);
					}
					
			    }
			} else {
				// Only the outer box is hidden here, so rows from an earlier report stay inside
				// mRemarksTranslatedBox until the next report with remarks clears them.
				mRemarksBox.setVisibility(View.GONE);
			}
			
			// Nato Color Code
			if (!mMetar.getNatoColorCodes().isEmpty()) {
				
				// Color codes are listed one per line, in the order the interpreter returned them.
				StringBuilder natoColorCodeText = new StringBuilder();
				ListIterator<NatoColorCode> iterator = mMetar.getNatoColorCodes().listIterator();
								
				while (iterator.hasNext()) {
					
					NatoColorCode natoColorCode = iterator.next();
					natoColorCodeText.append(natoColorCode.getString());
					
					// Add new row if another one follows
					if (iterator.hasNext()) {
						natoColorCodeText.append("\n");
					}
					
				}
				
				mNatoColorCodeText.setText(natoColorCodeText.toString());
				mNatoColorCodeBox.setVisibility(View.VISIBLE);
			} else {
				mNatoColorCodeBox.setVisibility(View.GONE);
			}
			
			// Temporary
			if (mMetar.getTemporary().length() > 0) {
				
				// Trend text is shown as the interpreter produced it, and an empty string hides
				// the box instead.
				mTemporaryText.setText(mMetar.getTemporary());
				mTemporaryBox.setVisibility(View.VISIBLE);
				
			} else {
				mTemporaryBox.setVisibility(View.GONE);
			}
			
			// Becoming
			if (mMetar.getBecoming().length() > 0) {
				
				// Same rule as the temporary trend: shown as given, hidden when empty.
				mBecomingText.setText(mMetar.getBecoming());
				mBecomingBox.setVisibility(View.VISIBLE);
				
			} else {
				mBecomingBox.setVisibility(View.GONE);
			}
			
			// The board is swapped in only after all sections are filled. Removing first keeps the
			// container at a single child, whether it held the placeholder or an earlier board.
			mWeatherContainer.removeAllViews();
			mWeatherContainer.addView(mWeatherBoard);
			
		} else {
			
			// Reads as (not running and fromInside) or not fromInside, so a broadcast always shows
			// the placeholder and a lifecycle call shows it only when no load is running.
			if (!isThreadRunning() && fromInside || !fromInside) {
			
				mWeatherContainer.removeAllViews();
				mWeatherContainer.addView(mWeatherMissing);
				
			}
			
		}
	}
	
	public Airport getAirport() {
		return mAirport;
	}

	public void setAirport(Airport airport) {
		mAirport = airport;
	}
	
	public boolean isThreadRunning() {
		return isThreadRunning;
	}

	/**
	 * Set by the host around its load. While true, onResume does not refresh and lifecycle calls
	 * do not show the placeholder.
	 */
	public void setThreadRunning(boolean isThreadRunning) {
		this.isThreadRunning = isThreadRunning;
	}
	
}
