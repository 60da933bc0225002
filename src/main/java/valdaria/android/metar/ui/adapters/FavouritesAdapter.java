/*
 * Builds the rows of the favourite airports list, where each row shows the airport codes and name,
 * a flight rule badge, and the latest METAR's temperature, pressure, wind, visibility, wind arrow
 * and weather icon. getView reuses inflated rows through a ViewHolder kept in the view's tag, so
 * each call sets every field it shows, or a row would keep a previous airport's values. Numbers go
 * through NumberFormatHelper, whose preferences updateData refreshes before the list is redrawn. A
 * row is marked obsolete when its data is more than 30 minutes old or was never updated.
 */
package valdaria.android.metar.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import valdaria.android.metar.R;
import valdaria.android.metar.database.DataManager;
import valdaria.android.metar.model.Airport;
import valdaria.android.metar.model.AirportInfo;
import valdaria.android.metar.model.metar.Metar;
import valdaria.android.metar.model.metar.Visibility;
import valdaria.android.metar.utils.NumberFormatHelper;
import valdaria.android.metar.utils.enums.FlightRule;
import valdaria.android.metar.utils.enums.units.VisibilityUnit;

import java.util.ArrayList;
import java.util.HashSet;

public class FavouritesAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private boolean isMultiMode;
	private DataManager mDataManager;
	private ArrayList<Airport> mFavouritesItems = new ArrayList<Airport>();
	/**
	 * Emptied on every updateData call.
	 */
	private HashSet<Integer> mCheckedItems;
	private NumberFormatHelper mNumberHelper;
	
	private int mOneDpInPx;
	private int mFlightRuleHeight;
	private int mChildHeight;
	
	public FavouritesAdapter(Context context, ArrayList<Airport> objects) {
		this.mContext = context;
		// The caller's list is kept as it is here, and updateData later replaces it with a copy.
		this.mFavouritesItems = objects;
		this.mInflater = LayoutInflater.from(context);
		this.mCheckedItems = new HashSet<Integer>();
		this.mDataManager = DataManager.getInstance(context);
		this.mNumberHelper = new NumberFormatHelper(context);

		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Pixel sizes are computed once from the screen density, and the cast to int drops any
		// fraction. At a density of 3.0, 1dp is 3px, so the flight rule badge is 48px and the
		// child height is 210px.
		this.mOneDpInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics);
		this.mFlightRuleHeight = mOneDpInPx * 16;
		this.mChildHeight = mOneDpInPx * 70;
	}

	@Override
	public int getCount() {
		return this.mFavouritesItems.size();
	}

	@Override
	public Airport getItem(int position) {
		return this.mFavouritesItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is no view to recycle, and its child views are
		// looked up once and kept in the holder set as the view's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_favourites, null);
			holder = new ViewHolder();

			holder.favouritesTitle = (TextView) convertView.findViewById(R.id.favourites_item_title);
			holder.favouritesName = (TextView) convertView.findViewById(R.id.favourites_item_name);
			holder.favouritesObsolete = (TextView) convertView.findViewById(R.id.favourites_item_obsolete);

			holder.metarTemperature = (TextView) convertView.findViewById(R.id.metar_item_temperature);
			holder.metarPressure = (TextView) convertView.findViewById(R.id.metar_item_pressure);
			holder.metarWind = (TextView) convertView.findViewById(R.id.metar_item_wind);
			holder.metarVisibility = (TextView) convertView.findViewById(R.id.metar_item_visibility);

			holder.metarWindDirection = (ImageView) convertView.findViewById(R.id.metar_item_wind_image);
			holder.metarWeather = (ImageView) convertView.findViewById(R.id.metar_item_weather_image);

			holder.metarFlightRule = (TextView) convertView.findViewById(R.id.metar_item_flight_rule);
			holder.metarWindSpeed = (TextView) convertView.findViewById(R.id.metar_item_wind_speed);
			holder.metarImageLoading = (ProgressBar) convertView.findViewById(R.id.loading_pb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Airport airport = getItem(position);
		AirportInfo info = airport.getInfo();
		Metar metar = airport.getMetar();

		holder.favouritesTitle.setText(info.getICAO() + " / " + info.getIATA());
		holder.favouritesName.setText(info.getName());

		FlightRule flightRule = airport.getFlightRule();
		// A known flight rule shows its name on its own colour at 16dp tall, while UNKNOWN shows
		// N/A on the unknown colour with a height of 0.
		if (flightRule != FlightRule.UNKNOWN) {
			holder.metarFlightRule.setText(flightRule.name());
			holder.metarFlightRule.setBackgroundResource(flightRule.getColor());
			holder.metarFlightRule.setHeight(mFlightRuleHeight);
		} else {
			holder.metarFlightRule.setText("N/A");
			holder.metarFlightRule.setBackgroundResource(R.color.unknown);
			holder.metarFlightRule.setHeight(0);
		}

		
		StringBuilder temperatureBuilder = new StringBuilder();
		StringBuilder pressureBuilder = new StringBuilder();
		StringBuilder windBuilder = new StringBuilder();
		StringBuilder visibilityBuilder = new StringBuilder();
		
		// An empty raw METAR means no observation has been loaded. In that case the builders get
		// the layout's dash, so a recycled row does not keep another airport's values.
		if (metar.getRaw().length() > 0) {
			temperatureBuilder.append(mNumberHelper.formatTemperature(metar.getTemperatureAir().getValue()));
			temperatureBuilder.append(metar.getTemperatureAir().getUnit().getShortString());

			// A pressure of 0 or below is shown as N/A.
			if (metar.getPressure().getValue() > 0) {
				pressureBuilder.append(mNumberHelper.formatPressure(metar.getPressure().getValue()));
				pressureBuilder.append(metar.getPressure().getUnit().getString());
			} else {
				pressureBuilder.append("N/A");
			}

			windBuilder.append(mNumberHelper.formatSpeed(metar.getWind().getValue()));
			windBuilder.append(metar.getWind().getUnit().getShortString());
			// This view gets the wind direction, not the speed, followed by a degree sign, so a
			// direction of 240 shows as 240°.
			holder.metarWindSpeed.setText(metar.getWind().getDirection() + "\u00b0");

			Visibility visibility = metar.getVisibility();
			// Visibility reads "no limit" for CAVOK, for 9999 m or more, or for 32805 ft or more.
			// For example, 9999 m gives "no limit" while 8000 m is formatted with its unit.
			if (visibility.isUnknown()) {
				visibilityBuilder.append("N/A");
			} else if (visibility.isCavok()
					|| (visibility.getUnit() == VisibilityUnit.M && visibility.getValue() >= 9999)
					|| (visibility.getUnit() == VisibilityUnit.FT && visibility.getValue() >= 32805)) {
				visibilityBuilder.append("no limit");
			} else {
				visibilityBuilder.append(mNumberHelper.formatVisibility(metar.getVisibility().getValue()));
				visibilityBuilder.append(metar.getVisibility().getUnit().getShortString());
			}
			
			// API 11 and later rotate the view itself, and older versions decode the arrow
			// drawable and set a rotated copy of the bitmap. The angle is the direction plus 180,
			// so a 90 degree wind turns the arrow 270 degrees.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				holder.metarWindDirection.setRotation(metar.getWind().getDirection() + 180);
			} else {
				Matrix mat = new Matrix();
				Bitmap bMap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.min_arrow);
				mat.postRotate(metar.getWind().getDirection() + 180);
				Bitmap bMapRotate = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), mat, true);
				holder.metarWindDirection.setImageBitmap(bMapRotate);
			}
		} else {
			temperatureBuilder.append("-");
			pressureBuilder.append("-");
			windBuilder.append("-");
			visibilityBuilder.append("-");
			holder.metarWindSpeed.setText("-");
			// The arrow's rotation is reset so a recycled row doesn't keep another airport's
			// direction.
			holder.metarWindDirection.setRotation(0);
		}

		if (!temperatureBuilder.toString().isEmpty()) {
			holder.metarTemperature.setText(temperatureBuilder.toString());
		}
		
		if (!pressureBuilder.toString().isEmpty()) {
			holder.metarPressure.setText(pressureBuilder.toString());
		}
		
		if (!windBuilder.toString().isEmpty()) {
			holder.metarWind.setText(windBuilder.toString());
		}
		
		if (!visibilityBuilder.toString().isEmpty()) {
			holder.metarVisibility.setText(visibilityBuilder.toString());
		}

		// The obsolete label needs both a loaded METAR and a true result from isObsolete, so rows
		// without a METAR always hide it.
		if (metar.getRaw().length() > 0 && isObsolete(airport)) {
			holder.favouritesObsolete.setVisibility(View.VISIBLE);
		} else {
			holder.favouritesObsolete.setVisibility(View.GONE);
		}

		// The weather icon, and the removal of the progress bar, happen only when a real drawable
		// is available. Otherwise the row is set back to the layout's progress bar.
		if (metar.getWeatherDrawable() != R.drawable.weather_na) {
			holder.metarWeather.setImageResource(metar.getWeatherDrawable());
			holder.metarImageLoading.setVisibility(View.GONE);
			holder.metarWeather.setVisibility(View.VISIBLE);
		} else {
			holder.metarImageLoading.setVisibility(View.VISIBLE);
			holder.metarWeather.setVisibility(View.INVISIBLE);
		}
			
		return convertView;
	}
	
	/**
	 * The data is obsolete when the last update is 0 or more than 30 minutes (1,800,000 ms) old.
	 * An update 31 minutes ago is 1,860,000 ms old and counts, but one exactly 30 minutes ago does
	 * not.
	 */
	private boolean isObsolete(Airport airport) {
		long now = System.currentTimeMillis();
        long timeSpan30min = 1000 * 60 * 30;
        return (airport.getLastUpdate() != 0 && now - airport.getLastUpdate() > timeSpan30min) 
        		|| (airport.getLastUpdate() == 0);
	}

	public void updateData(ArrayList<Airport> data) {
		// Copies the incoming list, so later changes to the caller's list don't reach the adapter
		// until the next call.
		this.mFavouritesItems = new ArrayList<Airport>(data);
		this.mCheckedItems.clear();
		// The values come in the units chosen now, so the formats follow them too.
		mNumberHelper.updatePrefs();
		// Redraws the list, which calls getView again with the new data and formats.
		notifyDataSetChanged();
	}

	/**
	 * Holds the cached child views of one row, stored in the row's tag so findViewById runs only
	 * when the row is inflated.
	 */
	private static class ViewHolder {
		LinearLayout child;
		TextView favouritesTitle;
		TextView favouritesName;
		TextView favouritesObsolete;
		ImageButton favouritesIndicator;

		TextView metarTemperature;
		TextView metarPressure;
		TextView metarWind;
		TextView metarVisibility;

		ImageView metarWindDirection;
		ImageView metarWeather;
		TextView metarFlightRule;
		TextView metarWindSpeed;

		ProgressBar metarImageLoading;
	}

}
