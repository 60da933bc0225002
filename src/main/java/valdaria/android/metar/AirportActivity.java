/*
 * Shows one airport's current METAR and TAF. The airport comes from an intent extra, either an
 * ICAO code sent from a widget or a database id, and onCreate fills the header and toolbar and
 * sets up a four-page view pager. On each resume the activity either queues a background download
 * on a single-thread executor or shows the stored reports at once. The download writes any new
 * reports into the shared Airport and saves it, then posts back to the main thread. There,
 * loadData runs the interpreters, hands the airport and the threadRunning flag to the fragments,
 * fills the summary views and sends a local broadcast. The options menu toggles the favourite
 * state and shows the raw report text.
 */
package valdaria.android.metar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import valdaria.android.metar.database.DataManager;
import valdaria.android.metar.fragments.AirportCloudsFragment;
import valdaria.android.metar.fragments.AirportForecastFragment;
import valdaria.android.metar.fragments.AirportMoreFragment;
import valdaria.android.metar.fragments.AirportWeatherFragment;
import valdaria.android.metar.model.Airport;
import valdaria.android.metar.model.AirportInfo;
import valdaria.android.metar.model.metar.Metar;
import valdaria.android.metar.model.metar.Visibility;
import valdaria.android.metar.model.taf.Forecast;
import valdaria.android.metar.model.taf.Taf;
import valdaria.android.metar.ui.adapters.AirportPagerAdapter;
import valdaria.android.metar.utils.NetworkStatus;
import valdaria.android.metar.utils.NumberFormatHelper;
import valdaria.android.metar.utils.enums.FlightRule;
import valdaria.android.metar.utils.enums.units.VisibilityUnit;
import valdaria.android.metar.utils.exceptions.MetarNotFoundException;
import valdaria.android.metar.utils.exceptions.TafNotFoundException;
import valdaria.android.metar.utils.interpretes.FlightRuleInterpreter;
import valdaria.android.metar.utils.interpretes.MetarInterpreter;
import valdaria.android.metar.utils.interpretes.TafInterpreter;
import valdaria.android.metar.utils.network.BasicDownloader;
import valdaria.android.metar.widget.WidgetUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AirportActivity extends AppCompatActivity {

    /**
     * Action of the local broadcast sent at the end of every loadData, so receivers registered for
     * it hear of each refresh, whether or not a download happened.
     */
    private final String BROADCAST_UPDATE = "valdaria.android.metar.update";

    private DataManager mDataManager;
    private NumberFormatHelper mNumberHelper;

    private Toolbar mToolbar;
    private ViewPager mViewPager;
    private LayoutInflater mInflater;

    private Airport mAirport;

    private LinearLayout mContent;
    private TextView favouritesTitle;
    private TextView favouritesName;
    private TextView favouritesObsolete;

    private TextView metarTemperature;
    private TextView metarPressure;
    private TextView metarWind;
    private TextView metarVisibility;
    private ImageView metarWindDirection;
    private ImageView metarWeather;
    private TextView metarFlightRule;
    private TextView metarWindSpeed;
    private ProgressBar metarImageLoading;

    private ExecutorService mExecutor;
    private Context mContext;

    /**
     * When true, the next onResume downloads whatever the data's age; updateWeather clears it.
     */
    private boolean forceUpdate = false;
    /**
     * True from updateWeather until updateRunnable runs on the main thread. onResume skips
     * loadData while it is set, and the fragments receive it so they can show an update in
     * progress.
     */
    private boolean threadRunning = false;

    /**
     * If set, its action view is collapsed and removed when an update finishes, and the field is
     * cleared again.
     */
    private MenuItem mMenuItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are not restored: the adapter makes them anew, and loadData hands the airport to
        // those, which restored pages would never get.
        super.onCreate(null);

        setContentView(R.layout.activity_airport);

        mContext = this;

        // A single thread means updates run one at a time in the order they are queued, so two
        // quick resumes queue two downloads instead of running them together.
        mExecutor = Executors.newSingleThreadExecutor();

        mDataManager = DataManager.getInstance(this);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mContent = (LinearLayout) findViewById(R.id.main_content);

        favouritesTitle = (TextView) findViewById(R.id.favourites_item_title);
        favouritesName = (TextView) findViewById(R.id.favourites_item_name);
        favouritesObsolete = (TextView) findViewById(R.id.favourites_item_obsolete);

        metarTemperature = (TextView) findViewById(R.id.metar_item_temperature);
        metarPressure = (TextView) findViewById(R.id.metar_item_pressure);
        metarWind = (TextView) findViewById(R.id.metar_item_wind);
        metarVisibility = (TextView) findViewById(R.id.metar_item_visibility);
        metarWindDirection = (ImageView) findViewById(R.id.metar_item_wind_image);
        metarWeather = (ImageView) findViewById(R.id.metar_item_weather_image);
        metarFlightRule = (TextView) findViewById(R.id.metar_item_flight_rule);
        metarWindSpeed = (TextView) findViewById(R.id.metar_item_wind_speed);
        metarImageLoading = (ProgressBar) findViewById(R.id.loading_pb);

        Intent intent = getIntent();
        if (intent != null) {
            // A widget launch names the airport by ICAO code. The widget id is read only when
            // present, so the default of 0 is never used.
            if (intent.hasExtra("widgetICAO")) {
                String icao = intent.getStringExtra("widgetICAO");
                mAirport = mDataManager.getAirportByICAO(icao);
                if (intent.hasExtra("widgetId")) {
                    WidgetUtils.updateWidget(this, intent.getIntExtra("widgetId", 0));
                }
            } else {
                // Without an airportId extra, the airport with id 1 is loaded.
                long airportId = intent.getLongExtra("airportId", 1);
                mAirport = mDataManager.getAirportById(airportId);
            }
        }

        // Everything from here on needs an airport; the lookups above must have found one.
        AirportInfo info = mAirport.getInfo();
        favouritesTitle.setText(info.getICAO() + " / " + info.getIATA());
        favouritesName.setText(info.getName());

        // Each time the screen is created, the airport is recorded as visited.
        mDataManager.saveVisited(mAirport);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        String icao = mAirport.getInfo().getICAO();
        String iata = mAirport.getInfo().getIATA();
        String name = mAirport.getInfo().getName();
        setSupportActionBar(mToolbar);

        getSupportActionBar().setTitle(icao + " / " + iata + " / " + name);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter is built with the airport. loadData later fetches its pages by position to
        // push fresh data into them.
        mViewPager.setAdapter(new AirportPagerAdapter(getSupportFragmentManager(), mAirport));

        CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        titleIndicator.setViewPager(mViewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A download starts when the data is older than five minutes (or was never fetched) and
        // the device is online, or when the METAR or TAF text is empty, or with forceUpdate.
        // Otherwise the stored reports are shown without a network call.
        if ((isObsolete() && NetworkStatus.isConnected(this)
                || (mAirport.getTaf().getRaw().length() == 0
                    || mAirport.getMetar().getRaw().length() == 0))
                || forceUpdate) {
            updateWeather();
        } else if (!threadRunning) {
            // A running update shows the reports itself when it ends.
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mExecutor.shutdown();
    }

    /**
     * threadRunning is set after execute, but the worker can only clear it through a post to the
     * main thread. That post cannot run before this method returns, so the flag is never set again
     * after the update has finished.
     */
    private void updateWeather() {
        mExecutor.execute(new UpdateThread());
        forceUpdate = false;
        threadRunning = true;
    }

    private class UpdateThread implements Runnable {

        @Override
        public void run() {
            // Becomes true if at least one of the two reports was downloaded. Only then are
            // lastUpdate and the database row written.
            boolean changed = false;
            // The time is taken before the downloads start, so lastUpdate marks the start of the
            // attempt, not its end.
            long update = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();

            try {
                // A null result or MetarNotFoundException keeps the previous METAR, and the TAF is
                // still tried independently.
                Metar metar = BasicDownloader.getMetar(mAirport);
                if (metar != null) {
                    changed = true;
                    mAirport.setMetar(metar);
                }
            } catch (MetarNotFoundException e) {
            }

            try {
                Taf taf = BasicDownloader.getTaf(mAirport);
                if (taf != null) {
                    changed = true;
                    mAirport.setTaf(taf);
                }
            } catch (TafNotFoundException e) {
            }

            // If both downloads fail, lastUpdate stays unchanged, so isObsolete still reports
            // stale data and the next resume retries when online.
            if (changed) {
                mAirport.setLastUpdate(update);
                mDataManager.updateAirport(mAirport);
            }
            // Views may only be touched on the main thread. The handler is created with the
            // activity on that thread, so posting to it moves the refresh there. A failed attempt
            // posts it too, so the stored reports are shown and threadRunning is cleared.
            handler.post(updateRunnable);
        }
    }

    /**
     * Resets threadRunning before loadData hands it on, so the fragments stop showing a running
     * update, then clears any action view on mMenuItem.
     */
    final Handler handler = new Handler();
    final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            threadRunning = false;
            loadData();
            if (mMenuItem != null) {
                mMenuItem.collapseActionView();
                mMenuItem.setActionView(null);
                mMenuItem = null;
            }
        }
    };

    /**
     * Must run on the main thread because it changes views. It is called from onResume or from
     * updateRunnable, and each interpreter's result is stored back on the airport before the next
     * step reads it.
     */
    private void loadData() {
        MetarInterpreter metarInterpreter= new MetarInterpreter(mContext, mAirport.getMetar());
        mAirport.setMetar(metarInterpreter.process());

        mNumberHelper = new NumberFormatHelper(getApplicationContext());
        FlightRuleInterpreter flightRuleInterpreter = new FlightRuleInterpreter(mContext, mAirport.getMetar());
        // The overall flight rule comes from the METAR alone, after it has been interpreted.
        mAirport.setFlightRule(flightRuleInterpreter.processMetar());

        TafInterpreter tafInterpreter = new TafInterpreter(mContext, mAirport.getTaf());
        mAirport.setTaf(tafInterpreter.process());
        // Each forecast in the TAF gets its own flight-rule pass. Unlike the METAR pass, nothing
        // is stored from its return value here.
        for (Forecast forecast : mAirport.getTaf().getForecasts())
            new FlightRuleInterpreter(mContext, forecast).processForecast();

        // The casts fix the page order: 0 weather, 1 clouds, 2 forecast, 3 more. The adapter must
        // keep that order. The last page gets the airport but not the threadRunning flag.
        AirportPagerAdapter airportAdapter = (AirportPagerAdapter) mViewPager.getAdapter();
        AirportWeatherFragment weatherFragment = (AirportWeatherFragment) airportAdapter.getItem(0);
        AirportCloudsFragment cloudsFragment = (AirportCloudsFragment) airportAdapter.getItem(1);
        AirportForecastFragment forecastFragment = (AirportForecastFragment) airportAdapter.getItem(2);
        AirportMoreFragment moreFragment = (AirportMoreFragment) airportAdapter.getItem(3);
        weatherFragment.setAirport(mAirport);
        weatherFragment.setThreadRunning(threadRunning);
        cloudsFragment.setAirport(mAirport);
        cloudsFragment.setThreadRunning(threadRunning);
        forecastFragment.setAirport(mAirport);
        forecastFragment.setThreadRunning(threadRunning);
        moreFragment.setAirport(mAirport);

        Metar metar = mAirport.getMetar();
        FlightRule flightRule = mAirport.getFlightRule();


        // A known rule shows its name on its colour. An unknown rule hides the label by giving it
        // a height of 0.
        if (flightRule != FlightRule.UNKNOWN) {
            metarFlightRule.setText(flightRule.name());
            metarFlightRule.setBackgroundResource(flightRule.getColor());
            // Undoes setHeight(0) from an earlier unknown rule.
            metarFlightRule.setMaxHeight(Integer.MAX_VALUE);
        } else {
            metarFlightRule.setText("N/A");
            metarFlightRule.setBackgroundResource(R.color.unknown);
            metarFlightRule.setHeight(0);
        }

        StringBuilder temperatureBuilder = new StringBuilder();
        StringBuilder pressureBuilder = new StringBuilder();
        StringBuilder windBuilder = new StringBuilder();
        StringBuilder visibilityBuilder = new StringBuilder();

        // With an empty raw METAR every builder stays empty, so the views below keep their
        // previous text instead of being cleared.
        if (metar.getRaw().length() > 0) {
            temperatureBuilder.append(mNumberHelper.formatTemperature(metar.getTemperatureAir().getValue()));
            temperatureBuilder.append(metar.getTemperatureAir().getUnit().getShortString());

            // A pressure of zero or below counts as missing and shows N/A.
            if (metar.getPressure().getValue() > 0.0) {
                pressureBuilder.append(mNumberHelper.formatPressure(metar.getPressure().getValue()));
                pressureBuilder.append(metar.getPressure().getUnit().getString());
            } else {
                pressureBuilder.append("N/A");
            }

            windBuilder.append(mNumberHelper.formatSpeed(metar.getWind().getValue()));
            windBuilder.append(metar.getWind().getUnit().getShortString());
            // The view named for wind speed gets the wind direction in degrees, for example 270°.
            metarWindSpeed.setText(metar.getWind().getDirection() + "°");

            Visibility visibility = metar.getVisibility();
            if (visibility.isUnknown()) {
                visibilityBuilder.append("N/A");
            } else if (visibility.isCavok() || (visibility.getUnit() == VisibilityUnit.M && visibility.getValue() >= 9999) || (visibility.getUnit() == VisibilityUnit.FT && visibility.getValue() >= 32805)) {
                visibilityBuilder.append("no limit");
            } else {
                visibilityBuilder.append(mNumberHelper.formatVisibility(metar.getVisibility().getValue()));
                visibilityBuilder.append(metar.getVisibility().getUnit().getShortString());
            }

            // The arrow is turned half a turn from the reported direction. For example, a
            // direction of 270 gives 450, which draws the same as 90.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                metarWindDirection.setRotation(metar.getWind().getDirection() + 180);
            } else {
                // View.setRotation does not exist before Honeycomb, so older devices get a rotated
                // copy of the arrow bitmap instead.
                Matrix mat = new Matrix();

                Bitmap bMap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.min_arrow);
                mat.postRotate(metar.getWind().getDirection() + 180);
                Bitmap bMapRotate = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), mat, true);
                metarWindDirection.setImageBitmap(bMapRotate);
            }
        }

        // Only non-empty texts overwrite a view, which pairs with the empty-METAR case above.
        if (!temperatureBuilder.toString().isEmpty())
            metarTemperature.setText(temperatureBuilder.toString());
        if (!pressureBuilder.toString().isEmpty())
            metarPressure.setText(pressureBuilder.toString());
        if (!windBuilder.toString().isEmpty())
            metarWind.setText(windBuilder.toString());
        if (!visibilityBuilder.toString().isEmpty())
            metarVisibility.setText(visibilityBuilder.toString());
        // The weather icon appears and the spinner hides only when a real icon is known; with
        // weather_na the spinner stays visible.
        if (metar.getWeatherDrawable() != R.drawable.weather_na) {
            metarWeather.setImageResource(metar.getWeatherDrawable());
            metarWeather.setVisibility(View.VISIBLE);
            metarImageLoading.setVisibility(View.GONE);
        }

        broadcast(BROADCAST_UPDATE);
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered within this app.
     */
    private void broadcast(String message) {
        Intent intent = new Intent(message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Stale means never updated (lastUpdate 0) or updated more than 5 minutes (300000 ms) ago. For
     * example, an update at 10:00:00 checked at 10:05:01 gives 301000 > 300000, which is stale; at
     * exactly 300000 ms it is not.
     */
    private boolean isObsolete() {
        boolean obsolete = false;
        long now = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
        long timeSpan5min = 5 * 60 * 1000;
        if (((mAirport.getLastUpdate() != 0) && (now - mAirport.getLastUpdate()) > timeSpan5min)
                || mAirport.getLastUpdate() == 0) {
            obsolete = true;
        }
        return obsolete;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.context_favourites, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The favourite toggle must be the first item in context_favourites, because it is taken
        // by position.
        MenuItem item = menu.getItem(0);
        if (mAirport.isFavourite()) {
            item.setIcon(R.drawable.ic_fav);
        } else {
            item.setIcon(R.drawable.ic_fav_add);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_context_unfav) {
            // The database changes first, then the in-memory flag and the icon, so
            // onPrepareOptionsMenu shows the same state later.
            if (mAirport.isFavourite()) {
                mDataManager.deleteFavourite(mAirport);
                mAirport.setFavourite(false);
                item.setIcon(R.drawable.ic_fav_add);
            } else {
                mDataManager.saveFavourite(mAirport);
                mAirport.setFavourite(true);
                item.setIcon(R.drawable.ic_fav);
            }
        } else if (id == R.id.action_raw) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MetarTheme_AlertDialog);
            View view = mInflater.inflate(R.layout.dialog_raw, null);

            TextView rawMetar = (TextView) view.findViewById(R.id.dialog_raw_metar);
            // An empty report text shows the unavailable string instead of a blank line.
            if (mAirport.getMetar().getRaw().length() > 0) {
                rawMetar.setText(mAirport.getMetar().getRaw());
            } else {
                rawMetar.setText(R.string.dialog_text_unavailable);
            }

            TextView rawTaf = (TextView) view.findViewById(R.id.dialog_raw_taf);
            if (mAirport.getTaf().getRaw().length() > 0) {
                rawTaf.setText(mAirport.getTaf().getRaw());
            } else {
                rawTaf.setText(R.string.dialog_text_unavailable);
            }

            builder.setView(view);
            builder.setPositiveButton(R.string.dialog_ok, null);
            builder.setCancelable(true);

            AlertDialog dialog = builder.create();
            dialog.show();
            // The dialog's buttons exist only after show, so the OK button is coloured afterwards.
            Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            okButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        // Every item counts as handled, including ids not matched above.
        return true;
    }

}
