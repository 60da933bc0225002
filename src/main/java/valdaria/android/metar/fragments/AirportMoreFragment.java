/*
 * Shows a menu of actions for one airport, in which boxes in the inflated layout open an airport
 * info screen, a map, METAR history, NOTAMs, arrival and departure pages, or the airport's webpage
 * and Wikipedia article. The host passes the airport through setAirport before onCreate, which
 * caches its info object. onCreateView looks up the boxes, and onViewCreated then wires their
 * click listeners or hides boxes whose data is missing. The boxes that need the network check
 * connectivity at click time and show a short toast instead of starting anything when offline.
 */
package valdaria.android.metar.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import valdaria.android.metar.AirportInfoActivity;
import valdaria.android.metar.MapActivity;
import valdaria.android.metar.MetarHistoryActivity;
import valdaria.android.metar.NotamsActivity;
import valdaria.android.metar.R;
import valdaria.android.metar.model.Airport;
import valdaria.android.metar.model.AirportInfo;
import valdaria.android.metar.utils.NetworkStatus;

import java.util.Calendar;
import java.util.Locale;

public class AirportMoreFragment extends Fragment {
	
	/**
	 * Passed as the last format argument of getFlightInfoUrl, so 0 or 1 ends up as the
	 * airportQueryType value of the page request.
	 */
	private final int FLIGHT_INFO_ARRIVALS = 0;
	private final int FLIGHT_INFO_DEPARTURES = 1;
	
	// Airport
	private Airport mAirport;
	/**
	 * Taken from mAirport once in onCreate, so a later setAirport does not refresh it, while the
	 * map listener rereads mAirport.getInfo() at click time.
	 */
	private AirportInfo mAirportInfo;
	
	// Boxes
	private RelativeLayout mInfoBox;
	private RelativeLayout mMapBox;
	private RelativeLayout mWeatherHistoryBox;
	private RelativeLayout mNotamsBox;
	private RelativeLayout mArrivalsBox;
	private RelativeLayout mDeparturesBox;
	private RelativeLayout mWebpageBox;
	private RelativeLayout mWikipediaBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to a default-constructed Airport when setAirport was not called first, so
		// getInfo below and the listeners always have an object to read.
		if (mAirport == null) mAirport = new Airport();
		mAirportInfo = mAirport.getInfo();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_airport_more, container, false);
		
        // Boxes
		mInfoBox = (RelativeLayout) rootView.findViewById(R.id.airport_info_box);
		mMapBox = (RelativeLayout) rootView.findViewById(R.id.airport_map_box);
		mWeatherHistoryBox = (RelativeLayout) rootView.findViewById(R.id.airport_weather_history_box);
		mNotamsBox = (RelativeLayout) rootView.findViewById(R.id.airport_notams_box);
		mArrivalsBox = (RelativeLayout) rootView.findViewById(R.id.airport_arrivals_box);
		mDeparturesBox = (RelativeLayout) rootView.findViewById(R.id.airport_departures_box);
		mWebpageBox = (RelativeLayout) rootView.findViewById(R.id.airport_webpage_box);
		mWikipediaBox = (RelativeLayout) rootView.findViewById(R.id.airport_wikipedia_box);

		return rootView;
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Open airport info
		mInfoBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The info screen gets only the airport id under "airportId" and is opened without
				// a network check.
				Intent infoIntent = new Intent(getActivity(), AirportInfoActivity.class);
				infoIntent.putExtra("airportId", mAirport.getId());
		        startActivity(infoIntent);
			}
		});
		
		// Check if latitude and longitude are in place to show button
		if (mAirportInfo.getLatitude() == 0 || mAirportInfo.getLongitude() == 0) {
			
			// A zero latitude or a zero longitude is treated as missing coordinates, so the box is
			// removed from the layout (GONE) rather than left without a listener.
			mMapBox.setVisibility(RelativeLayout.GONE);
			
		} else {
			
			mMapBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// MapActivity receives ids as an array under "airportIds", so the single
					// airport is wrapped in a one-element array and sent along with its
					// coordinates.
					long[] ids = new long[1];
					ids[0] = mAirport.getId();
					
					Intent mapIntent = new Intent(getActivity(), MapActivity.class);
					mapIntent.putExtra("airportIds", ids);
					mapIntent.putExtra("latitude", mAirport.getInfo().getLatitude());
					mapIntent.putExtra("longitude", mAirport.getInfo().getLongitude());
					startActivity(mapIntent);
				}
			});
			
		}
		
		mWeatherHistoryBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Connectivity is checked on every click rather than once at setup, so the box
				// works again once the network returns.
				if (NetworkStatus.isConnected(getActivity())) {
					
					Intent weatherIntent = new Intent(getActivity(), MetarHistoryActivity.class);
					weatherIntent.putExtra("airportId", mAirport.getId());
					startActivity(weatherIntent);
					
				} else {
					messageNoInternetConnection();
				}

			}
		});
		
		mNotamsBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkStatus.isConnected(getActivity())) {
					
					Intent intent = new Intent(getActivity(), NotamsActivity.class);
					intent.putExtra("airportId", mAirport.getId());
					// NOTAMs also need the ICAO code, read from the info cached in onCreate.
					intent.putExtra("airportICAO", mAirportInfo.getICAO());
					startActivity(intent);
					
				} else {
					messageNoInternetConnection();
				}
			}
		});
		
		mArrivalsBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkStatus.isConnected(getActivity())) {
					
					// The flight pages open through ACTION_VIEW, so whichever app handles the URL
					// shows them, not an activity of this app.
					Intent arrivalsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getFlightInfoUrl(FLIGHT_INFO_ARRIVALS)));
					startActivity(arrivalsIntent);
					
				} else {
					messageNoInternetConnection();
				}
				
			}
		});
		
		mDeparturesBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkStatus.isConnected(getActivity())) {
					
					Intent departuresIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getFlightInfoUrl(FLIGHT_INFO_DEPARTURES)));
					startActivity(departuresIntent);
					
				} else {
					messageNoInternetConnection();
				}
				
			}
		});
		
		// Check if webpage are in place, if not then remove box
		if (mAirportInfo.getWebpage().length() > 0) {
			
			// The listener is attached only when getWebpage() is non-empty, otherwise the else
			// branch hides the box; length() is called on the result, so it must not be null.
			mWebpageBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (NetworkStatus.isConnected(getActivity())) {
						
						Intent webpageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAirportInfo.getWebpage()));
						startActivity(webpageIntent);
						
					} else {
						messageNoInternetConnection();
					}
					
				}
			});
			
		} else {
			mWebpageBox.setVisibility(RelativeLayout.GONE);
		}
		
		// Check if wikipedia are in place, if not then remove box
		if (mAirportInfo.getWikipedia().length() > 0) {
			
			// Same pattern as the webpage box, keyed on a non-empty getWikipedia().
			mWikipediaBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (NetworkStatus.isConnected(getActivity())) {
						
						Intent webpageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAirportInfo.getWikipedia()));
						startActivity(webpageIntent);
						
					} else {
						messageNoInternetConnection();
					}
					
				}
			});
			
		} else {
			mWikipediaBox.setVisibility(RelativeLayout.GONE);
		}
		
	}
	
	private void messageNoInternetConnection() {
		// Shared by all six network-bound listeners as their offline response.
		Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Builds the flight status page address for the current local day and hour. Calendar.MONTH is
	 * zero-based, hence the + 1. Date parts are joined with dashes and no zero padding, so
	 * single-digit months and days stay one digit. The placeholders are filled in order: an empty
	 * airline code, the ICAO code, the date, the hour of day (0 to 23) and type through %5$d.
	 */
	private String getFlightInfoUrl(int type) {
		
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		
		String urlString = "http://mobile.flightstats.com/go/Mobile/flightStatusByAirport.do?" +
				"&airlineCode=%1$s" +
				"&airportCode=%2$s" +
				"&airportQueryDate=%3$s" +
				"&airportQueryTimePeriod=%4$s" +
				"&airportQueryType=%5$d";
		
		return String.format(
			urlString,
			"",
			mAirport.getInfo().getICAO(),
			year + "-" + month + "-" + day,
			calendar.get(Calendar.HOUR_OF_DAY),
			type
		);
	}
	
	public Airport getAirport() {
		return mAirport;
	}

	/**
	 * Must run before onCreate, since onCreate copies the info from this airport into
	 * mAirportInfo.
	 */
	public void setAirport(Airport airport) {
		mAirport = airport;
	}

}
