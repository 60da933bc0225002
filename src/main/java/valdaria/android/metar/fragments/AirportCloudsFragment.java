/*
 * Shows the cloud layers of the METAR report of the assigned airport as a table, or as a single
 * message panel when no layers can be drawn. The layout is built once in onCreateView, and
 * updateUI redraws it into one container. updateUI runs when the view is created, on each resume
 * unless the thread flag is set, and on each local update broadcast received while the fragment is
 * resumed. setAirport must be called before the view is created, because updateUI reads the
 * airport's METAR straight away.
 */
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import valdaria.android.metar.R;
import valdaria.android.metar.model.Airport;
import valdaria.android.metar.model.metar.Cloud;
import valdaria.android.metar.model.metar.Visibility;
import valdaria.android.metar.utils.NumberFormatHelper;
import valdaria.android.metar.utils.UnitsConverter;
import valdaria.android.metar.utils.enums.CloudCover;
import valdaria.android.metar.utils.enums.units.HeightUnit;
import valdaria.android.metar.utils.enums.units.VisibilityUnit;

public class AirportCloudsFragment extends Fragment {

	private Context mContext;

	private LinearLayout mCloudsContainer;
	private LinearLayout mCloudsBoard;

	private LayoutInflater mLayoutInflater;

	private Airport mAirport;

	private UnitsConverter mUnitsConverter;
	private NumberFormatHelper mNumberHelper;

	private LinearLayout mCloudsEmpty;
	/**
	 * Only broadcasts with this exact action reach mUpdateReceiver, since it is the sole action in
	 * the filter built in onResume.
	 */
	private final String BROADCAST_UPDATE = "valdaria.android.metar.update";

	private TableLayout mCloudsBoardTable;

	private TextView mCloudsEmptyText;

	/**
	 * Passes fromInside as false, so a broadcast always redraws, including the "no information"
	 * case that lifecycle calls may skip.
	 */
	private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUI(false);
		}
	};

	/**
	 * Set only from outside through setThreadRunning, and read only to decide whether lifecycle
	 * redraws run.
	 */
	private boolean isThreadRunning = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();

		mUnitsConverter = new UnitsConverter(mContext);
		mNumberHelper = new NumberFormatHelper(mContext);
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_airport_clouds, container, false);

		mCloudsContainer = (LinearLayout) rootView
				.findViewById(R.id.clouds_container);

		// Both panels are inflated without being attached, so updateUI can swap them into
		// mCloudsContainer and reuse them on each redraw.
		mCloudsEmpty = (LinearLayout) inflater.inflate(
				R.layout.airport_clouds_empty, mCloudsContainer, false);
		mCloudsEmptyText = (TextView) mCloudsEmpty
				.findViewById(R.id.clouds_empty_text);

		mCloudsBoard = (LinearLayout) inflater.inflate(
				R.layout.airport_clouds_board, mCloudsContainer, false);
		mCloudsBoardTable = (TableLayout) mCloudsBoard
				.findViewById(R.id.clouds_table);

		updateUI(true);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads number preferences before the redraw below, so heights and visibilities pick up
		// settings changed while the fragment was paused.
		mNumberHelper.updatePrefs();

		if (!isThreadRunning()) {
			updateUI(true);
		}

		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				mUpdateReceiver, new IntentFilter(BROADCAST_UPDATE));
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pairs with the registration in onResume, so the receiver is active only between resume
		// and pause.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
				mUpdateReceiver);
	}

	/**
	 * The checks run in a fixed order: CAVOK, then clear sky, then no significant cloud, then no
	 * cloud list, then the table. For example, a report with CAVOK and an NSC layer shows only the
	 * CAVOK message.
	 */
	private void updateUI(boolean fromInside) {
		boolean skyClear = false;
		boolean nsc = false;

		// look for CLR/SKC and NSC
		for (Cloud cloud : getAirport().getMetar().getClouds()) {
			if (cloud.getCover() == CloudCover.CLR
					|| cloud.getCover() == CloudCover.SKC) {
				skyClear = true;
			}
			if (cloud.getCover() == CloudCover.NSC) {
				nsc = true;
			}
			// Stops scanning once both flags are found, since further layers cannot change either
			// flag.
			if (skyClear && nsc) {
				break;
			}
		}

		if (getAirport().getMetar().getVisibility().isCavok()) {
			mCloudsContainer.removeAllViews();

			mCloudsEmptyText.setText(R.string.clouds_cavok);
			mCloudsContainer.addView(mCloudsEmpty);
		} else if (skyClear) {
			mCloudsContainer.removeAllViews();

			mCloudsEmptyText.setText(R.string.clouds_sky_clear);
			mCloudsContainer.addView(mCloudsEmpty);
		} else if (nsc) {
			mCloudsContainer.removeAllViews();

			mCloudsEmptyText.setText(R.string.clouds_no_significant_cloud);
			mCloudsContainer.addView(mCloudsEmpty);
		} else if (getAirport().getMetar().getClouds().isEmpty()) {

			// This reduces to: redraw when called from a broadcast, or when no thread is running.
			// Otherwise the container keeps whatever it already shows.
			if ((!isThreadRunning() && fromInside) || (!fromInside)) {
				mCloudsContainer.removeAllViews();

				mCloudsEmptyText.setText(R.string.clouds_no_information);
				mCloudsContainer.addView(mCloudsEmpty);
			}
		} else {
			mCloudsContainer.removeAllViews();
			mCloudsBoardTable.removeAllViews();

			// Builds exactly ten rows, with level 10 at the top. With layers at levels 2 and 5,
			// the fifth and eighth rows are filled and the other eight are added unfilled.
			for (int i = 10; i >= 1; i--) {
				TableRow row = (TableRow) mLayoutInflater.inflate(
						R.layout.airport_clouds_row, mCloudsBoardTable, false);

				for (Cloud cloud : getAirport().getMetar().getClouds()) {

					// Clear-sky markers are skipped here, although the branch above already routes
					// any list that contains them to the message panel.
					if (cloud.getLevel() == i
							&& cloud.getCover() != CloudCover.CLR
							&& cloud.getCover() != CloudCover.NSC
							&& cloud.getCover() != CloudCover.SKC) {
						ImageView cloudImage = (ImageView) row
								.findViewById(R.id.cloud_image);
						cloudImage.setImageResource(getCloudImage(cloud));

						LinearLayout heightBox = (LinearLayout) row
								.findViewById(R.id.cloud_height_box);
						TextView heightText = (TextView) row
								.findViewById(R.id.cloud_height);

						heightBox.setVisibility(View.VISIBLE);

						Pair<Double, HeightUnit> cloudHeight = mUnitsConverter
								.height(cloud.getHeight(), cloud.getUnit(),
										true);

						heightText.setText(mNumberHelper
								.formatHeight(cloudHeight.first)
								+ cloudHeight.second.getShortString());

						// TODO - only one visibility for all clouds needed?

						LinearLayout visibilityBox = (LinearLayout) row
								.findViewById(R.id.cloud_visibility_box);
						TextView visibilityText = (TextView) row
								.findViewById(R.id.cloud_visibility);

						visibilityBox.setVisibility(View.VISIBLE);
						Visibility visibility = getAirport().getMetar()
								.getVisibility();
						// A negative vertical value marks it as unknown.
						if (visibility.getVerticalValue() < 0) {
							visibilityText.setText("N/A");
						} else {
							// A value at or above these limits, 9999 in metres or 32805 in feet,
							// is shown as unlimited rather than as a number.
							if ((visibility.getUnit() == VisibilityUnit.M && visibility
									.getVerticalValue() >= 9999)
									|| (visibility.getUnit() == VisibilityUnit.FT && visibility.getVerticalValue() >= 32805)) {
								visibilityText.setText("no limit");
							} else {
								// The vertical value is kept in the height unit, as the cloud's.
								visibilityText.setText(mNumberHelper
										.formatVisibility(visibility
												.getVerticalValue())
										+ cloudHeight.second
												.getShortString());
							}
						}

						TextView coverText = (TextView) row
								.findViewById(R.id.cloud_cover);
						coverText.setVisibility(View.VISIBLE);
						coverText
								.setText(cloud.getCover().name());

						// Only the first matching layer fills a row, so a second layer at the same
						// level is not shown.
						break;
					}

				}

				// Every row is added, even one with no layer, so the ten-row layout stays fixed.
				mCloudsBoardTable.addView(row);
			}
			mCloudsContainer.addView(mCloudsBoard);
		}
	}

	public Airport getAirport() {
		return mAirport;
	}

	public void setAirport(Airport airport) {
		mAirport = airport;
	}

	/**
	 * Maps cover (FEW to OVC, one to four) and type (none, TCU, CB) to a drawable. For example,
	 * BKN with CB gives cloud3_cb. Any other cover, or any other type under a known cover, keeps
	 * the default cloud_null.
	 */
	private int getCloudImage(Cloud cloud) {
		int image = R.drawable.cloud_null;

		switch (cloud.getCover()) {
		case FEW:
			switch (cloud.getType()) {
			case NONE:
				image = R.drawable.cloud1;
				break;
			case TCU:
				image = R.drawable.cloud1_tcu;
				break;
			case CB:
				image = R.drawable.cloud1_cb;
				break;
			default:
				break;
			}
			break;
		case SCT:
			switch (cloud.getType()) {
			case NONE:
				image = R.drawable.cloud2;
				break;
			case TCU:
				image = R.drawable.cloud2_tcu;
				break;
			case CB:
				image = R.drawable.cloud2_cb;
				break;
			default:
				break;
			}
			break;
		case BKN:
			switch (cloud.getType()) {
			case NONE:
				image = R.drawable.cloud3;
				break;
			case TCU:
				image = R.drawable.cloud3_tcu;
				break;
			case CB:
				image = R.drawable.cloud3_cb;
				break;
			default:
				break;
			}
			break;
		case OVC:
			switch (cloud.getType()) {
			case NONE:
				image = R.drawable.cloud4;
				break;
			case TCU:
				image = R.drawable.cloud4_tcu;
				break;
			case CB:
				image = R.drawable.cloud4_cb;
				break;
			default:
				break;
			}
			break;
		default:
			image = R.drawable.cloud_null;
			break;
		}
		return image;
	}

	public boolean isThreadRunning() {
		return isThreadRunning;
	}

	/**
	 * Controls whether onResume and view creation may replace the panel with the "no information"
	 * message when the cloud list is empty.
	 */
	public void setThreadRunning(boolean isThreadRunning) {
		this.isThreadRunning = isThreadRunning;
	}
}
