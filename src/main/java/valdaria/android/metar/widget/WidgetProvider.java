/*
 * Draws a METAR tile for each placed widget. onReceive turns the app's own update broadcasts and
 * the tile's refresh tap into onUpdate calls. onUpdate falls back to every widget of this provider
 * when given no ids, then hands the ids to a background task. That task reads each widget's saved
 * ICAO and shows a loading tile. When connected it fetches the METAR from the network and stores
 * it in the database; offline it reads the database. It then interprets the METAR and draws either
 * a full tile or a message tile. A widget with no saved ICAO keeps the loading tile.
 */
package valdaria.android.metar.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import valdaria.android.metar.AirportActivity;
import valdaria.android.metar.R;
import valdaria.android.metar.database.DataManager;
import valdaria.android.metar.model.Airport;
import valdaria.android.metar.model.metar.Metar;
import valdaria.android.metar.model.metar.Visibility;
import valdaria.android.metar.utils.NetworkStatus;
import valdaria.android.metar.utils.NumberFormatHelper;
import valdaria.android.metar.utils.UnitsConverter;
import valdaria.android.metar.utils.enums.FlightRule;
import valdaria.android.metar.utils.enums.units.VisibilityUnit;
import valdaria.android.metar.utils.exceptions.MetarNotFoundException;
import valdaria.android.metar.utils.interpretes.FlightRuleInterpreter;
import valdaria.android.metar.utils.interpretes.MetarInterpreter;
import valdaria.android.metar.utils.network.BasicDownloader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WidgetProvider extends AppWidgetProvider {


    /**
     * Extra holding an int array of widget ids. onReceive checks it first, so these broadcasts
     * skip the default dispatch even though they also carry ACTION_APPWIDGET_UPDATE.
     */
    public static final String WIDGET_IDS_KEY = "valdaria.android.metar.widget.update";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The id-array extra comes from WidgetUtils and the single-id extra without an action from
        // the tile's refresh button; anything else goes to the default dispatch.
        if (intent.hasExtra(WIDGET_IDS_KEY)) {
            // An empty array is passed through; onUpdate then redraws every widget of this
            // provider.
            int[] ids = intent.getIntArrayExtra(WIDGET_IDS_KEY);
            this.onUpdate(context, AppWidgetManager.getInstance(context), ids);
        } else if (intent.getAction() == null && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            // Matches the refresh-button intent built in setContent, which has no action and
            // carries exactly one id.
            int[] ids = {intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID)};
            this.onUpdate(context, AppWidgetManager.getInstance(context), ids);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        // Example: WidgetUtils.updateWidgets with no widgets placed sends an empty array, so the
        // manager is queried again here and also returns none.
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
            appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        }

        updateWidgets(context, appWidgetIds);
    }

    private void updateWidgets(final Context context,
                               final int[] appWidgetIds){
        // A new single-thread executor per call keeps network and database work off the broadcast
        // thread; it is shut down once its one task has run.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new WidgetUpdateThread(context, appWidgetIds));
        executor.shutdown();
    }

    /**
     * A Runnable whose helpers are created in the constructor on the calling thread, before the
     * task is queued.
     */
    private class WidgetUpdateThread implements Runnable{

        private Context context;
        private int[] appWidgetIds;

        private DataManager dataManager;
        private NumberFormatHelper numberHelper;
        private UnitsConverter unitsConverter;

        public WidgetUpdateThread(final Context context,
                                   final int[] appWidgetIds){
            this.context = context;
            this.appWidgetIds = appWidgetIds;

            dataManager = DataManager.getInstance(context);
            numberHelper = new NumberFormatHelper(context);
            unitsConverter = new UnitsConverter(context);
        }

        @Override
        public void run() {


            // Connectivity is checked once per batch, so every widget in this run uses the same
            // source.
            boolean isConnected = NetworkStatus.isConnected(context);
            for (int widgetId : appWidgetIds) {
                String icao = WidgetUtils.getWidgetICAO(context, widgetId);

                // The loading text is overwritten below by a full tile or a message, except when
                // no ICAO is saved for this widget.
                setEmptyContent(widgetId, icao, "Loading");
                try {
                    Metar metar;
                    if (icao != null) {
                        if (isConnected) {
                            // Get from network
                            metar = BasicDownloader.getMetar(icao);
                        } else {
                            // Get from db
                            Airport airport = dataManager.getAirportByICAO(icao);
                            // Offline, the METAR comes from the stored airport row and may be old.
                            metar = airport.getMetar();
                        }

                        // A null METAR or an empty raw string is treated as a failed download and
                        // gets the message tile.
                        if (metar != null && metar.getRaw().length() > 0) {
                            // Stays true on the database path, which makes setContent show the
                            // obsolete marker.
                            boolean obsolete = true;

                            if (isConnected) {
                                long update = Calendar
                                        .getInstance(Locale.getDefault()).getTimeInMillis();
                                // Fresh network data is stored with the current time, so the
                                // offline path later reads this METAR.
                                dataManager.updateAirportFromWidget(icao, metar.getRaw(), update);
                                obsolete = false;
                            }

                            MetarInterpreter metarInterpreter = new MetarInterpreter(context, metar);
                            metarInterpreter.processBasics();

                            // Both interpreters run before setContent, which reads the METAR's
                            // values and uses the returned flight rule.
                            FlightRuleInterpreter flightRuleInterpreter = new FlightRuleInterpreter(context, metar);
                            FlightRule flightRule = flightRuleInterpreter.processMetar();

                            setContent(widgetId, icao, metar, flightRule, obsolete);

                        } else {
                            setEmptyContent(widgetId, icao, "METAR for " + icao + " could not be downloaded");
                        }
                    }
                } catch (MetarNotFoundException e) {
                    setEmptyContent(widgetId, icao, "Airport " + icao + " does not provide METAR");
                }
            }
        }

        /**
         * Builds a fresh outer layout, empties its container and adds exactly one tile, so
         * repeated updates never stack tiles.
         */
        private void setContent(int widgetId, String icao, Metar metar, FlightRule flightRule, boolean obsolete){

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
            remoteViews.removeAllViews(R.id.widget_content_container);

            RemoteViews airportTile = new RemoteViews(context.getPackageName(), R.layout.widget_content);

            StringBuilder temperature = new StringBuilder();
            StringBuilder pressure = new StringBuilder();
            StringBuilder wind = new StringBuilder();
            StringBuilder visibility = new StringBuilder();
            StringBuilder direction = new StringBuilder();

            temperature.append(numberHelper.formatTemperature(metar.getTemperatureAir().getValue()));
            temperature.append(metar.getTemperatureAir().getUnit().getShortString());

            // A pressure of zero or less is treated as missing and shown as "N/A".
            if (metar.getPressure().getValue() > 0) {
                pressure.append(numberHelper.formatPressure(metar.getPressure().getValue()));
                pressure.append(metar.getPressure().getUnit().getString());
            } else {
                pressure.append("N/A");
            }

            wind.append(numberHelper.formatSpeed(metar.getWind().getValue()));
            wind.append(metar.getWind().getUnit().getShortString());

            // The direction is shown as raw degrees with a degree sign.
            direction.append(metar.getWind().getDirection()).append("°");

            Visibility vis = metar.getVisibility();
            if(vis.isUnknown()){
                visibility.append("N/A");
            }
            else if(vis.isCavok() || (vis.getUnit() == VisibilityUnit.M && vis.getValue() >= 9999) ||
                    (vis.getUnit() == VisibilityUnit.FT && vis.getValue() >= 32805)){
                visibility.append("no limit");
            }
            else {
                visibility.append(numberHelper.formatVisibility(metar.getVisibility().getValue()));
                visibility.append(metar.getVisibility().getUnit().getShortString());
            }

            // An UNKNOWN rule hides the badge. Otherwise the badge shows the enum name on the
            // rule's colour resource.
            if (flightRule != FlightRule.UNKNOWN) {
                airportTile.setTextViewText(R.id.widget_flight_rule, flightRule.name());
                airportTile.setInt(R.id.widget_flight_rule, "setBackgroundResource",
                        flightRule.getColor());
            } else {
                airportTile.setViewVisibility(R.id.widget_flight_rule, View.GONE);
            }

            // Only ever set visible here; every update inflates a new tile, so a later network
            // update starts from the layout's default.
            if (obsolete) {
                airportTile.setViewVisibility(R.id.widget_obsolete, View.VISIBLE);
            }

            StringBuilder date = new StringBuilder();

            date.append(unitsConverter.widgetDate(metar.getObservationDate()));
            airportTile.setTextViewText(R.id.widget_date, date);



            // The current device time at drawing, shown apart from the observation date above.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            String currentTime = "Updated " + dateFormat.format(new Date());
            airportTile.setTextViewText(R.id.widget_update, currentTime);
            airportTile.setTextViewText(R.id.widget_airport_name, icao);
            airportTile.setTextViewText(R.id.widget_temperature, temperature);
            airportTile.setTextViewText(R.id.widget_pressure, pressure);
            airportTile.setTextViewText(R.id.widget_wind_speed, wind);
            airportTile.setTextViewText(R.id.widget_item_wind, direction);
            airportTile.setTextViewText(R.id.widget_visibility, visibility);

            Matrix mat = new Matrix();
            Bitmap bMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.min_arrow);
            // The arrow is rotated by the direction plus 180. For example, wind from 270° rotates
            // by 450°, which is the same as 90°.
            mat.postRotate(metar.getWind().getDirection() + 180);
            Bitmap bMapRotate = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), mat, true);

            airportTile.setImageViewBitmap(R.id.widget_wind_image, bMapRotate);


            airportTile.setViewVisibility(R.id.widget_empty_container, View.GONE);

            remoteViews.addView(R.id.widget_content_container, airportTile);

            final Intent updateIntent = new Intent(context, WidgetProvider.class);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

            // The widget id is the request code. Intents to the same component without an action
            // compare equal regardless of extras, so each widget needs its own code to get its own
            // pending intent.
            final PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context,
                    widgetId,
                    updateIntent,
                    0);

            airportTile.setOnClickPendingIntent(R.id.widget_refresh_button, updatePendingIntent);

            final Intent intent = new Intent(context, AirportActivity.class);
            // The request code below is always 0 and extras don't count when intents are matched.
            // The per-widget action keeps each widget's activity intent distinct, and
            // FLAG_UPDATE_CURRENT refreshes its extras when the ICAO changes.
            intent.setAction("UpdateWidgetNo" + widgetId);

            final Bundle bundle = new Bundle();
            bundle.putString("widgetICAO", icao);
            bundle.putInt("widgetId", widgetId);
            intent.putExtras(bundle);

            final PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // A tap anywhere on the container opens the airport screen; the refresh button inside
            // the tile has its own handler.
            remoteViews.setOnClickPendingIntent(R.id.widget_content_container, pendingIntent);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }

        /**
         * Uses the same outer layout and single tile as setContent, but shows only the message
         * area and attaches no click handlers.
         */
        private void setEmptyContent(int widgetId, String icao, String text) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
            remoteViews.removeAllViews(R.id.widget_content_container);

            RemoteViews airportTile = new RemoteViews(context.getPackageName(), R.layout.widget_content);

            airportTile.setTextViewText(R.id.widget_empty_text, text);
            airportTile.setViewVisibility(R.id.widget_empty_container, View.VISIBLE);

            remoteViews.addView(R.id.widget_content_container, airportTile);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }

    }
}
