/*
 * Supplies the four tabs of an airport screen to a ViewPager: weather, clouds, forecast and more.
 * The constructor builds one fragment per tab, hands each the same Airport, and stores them by
 * index in a SparseArray. getItem, getPageTitle and getCount all work from the four INDEX
 * constants.
 */
package valdaria.android.metar.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import valdaria.android.metar.fragments.AirportCloudsFragment;
import valdaria.android.metar.fragments.AirportForecastFragment;
import valdaria.android.metar.fragments.AirportMoreFragment;
import valdaria.android.metar.fragments.AirportWeatherFragment;
import valdaria.android.metar.model.Airport;

public class AirportPagerAdapter extends FragmentPagerAdapter {

	public static final int INDEX_WEATHER	= 0;
	public static final int INDEX_CLOUDS	= 1;
	public static final int INDEX_FORECAST	= 2;
	public static final int INDEX_MORE		= 3;
	
	private static final int TABS_COUNT = 4;

	private SparseArray<Fragment> mFragments = new SparseArray<Fragment>();

	public AirportPagerAdapter(FragmentManager fm, Airport airport) {
		super(fm);
		
		AirportWeatherFragment fragmentWeather = new AirportWeatherFragment();
		fragmentWeather.setAirport(airport);
		mFragments.put(INDEX_WEATHER, fragmentWeather);
		
		AirportCloudsFragment fragmentClouds = new AirportCloudsFragment();
		fragmentClouds.setAirport(airport);
		mFragments.put(INDEX_CLOUDS, fragmentClouds);
		
		AirportForecastFragment fragmentForecast = new AirportForecastFragment();
		fragmentForecast.setAirport(airport);
		mFragments.put(INDEX_FORECAST, fragmentForecast);
		
		AirportMoreFragment fragmentMore = new AirportMoreFragment();
		fragmentMore.setAirport(airport);
		mFragments.put(INDEX_MORE, fragmentMore);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A position outside 0 to 3 matches no case and returns an empty string.
		String title = new String();
		switch (position) {
		case INDEX_WEATHER:
			title = "Weather";
			break;
		case INDEX_CLOUDS:
			title = "Clouds";
			break;
		case INDEX_FORECAST:
			title = "Forecast";
			break;
		case INDEX_MORE:
			title = "More";
			break;
		}
		return title;
	}
	
	@Override
	public Fragment getItem(int position) {
		// Returns the fragment built in the constructor, and SparseArray.get gives null for a
		// position with no entry.
		return mFragments.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE tells the ViewPager that every page is gone whenever notifyDataSetChanged
		// runs, so it removes and re-adds all of them.
		return POSITION_NONE;
	}

	public SparseArray<Fragment> getItems() {
		return mFragments;
	}

	@Override
	public int getCount() {
		return TABS_COUNT;
	}
	
}
