/*
 * Drives the home-screen widget through Robolectric's ShadowAppWidgetManager. setUp starts the app
 * and saves two favourites. placeWidget creates a widget and completes its configure activity by
 * clicking the matching favourite row. Widget updates land asynchronously, so each check that
 * follows an action polls the rendered views through AppTestSupport.waitFor rather than asserting
 * at once. The first test takes one widget from a METAR display through a tap that opens the
 * airport, an offline refresh and an online refresh. The second covers an airport whose reply
 * carries no METAR.
 */
package valdaria.android.metar;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import valdaria.android.metar.database.DataManager;
import valdaria.android.metar.widget.WidgetConfigureActivity;
import valdaria.android.metar.widget.WidgetProvider;
import valdaria.android.metar.widget.WidgetUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget as the launcher drives it: placed, configured with a favourite, filled
 * from the stand-in, refreshed, tapped and shown offline.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Rule
    public final AppTestSupport.ServerRule mServer = new AppTestSupport.ServerRule();
    private Context mApp;
    private ShadowAppWidgetManager mWidgets;

    @Before
    public void setUp() throws Exception {
        // The app is started first because the data manager and the widget manager below are both
        // taken from the running application.
        AppTestSupport.startApp();
        mApp = RuntimeEnvironment.getApplication();
        DataManager dataManager = DataManager.getInstance(mApp);
        // Exactly two favourites are saved, and placeWidget asserts that the configure list holds
        // two rows, so adding a favourite here breaks that check.
        dataManager.saveFavourite(dataManager.getAirportByICAO("EPKK"));
        dataManager.saveFavourite(dataManager.getAirportByICAO("LKPR"));
        // The shadow lets the test create widgets and read the views the host would show.
        mWidgets = shadowOf(AppWidgetManager.getInstance(mApp));
    }


    /** Places a widget and picks the favourite with the given ICAO on its configure screen. */
    private int placeWidget(String icao) throws Exception {
        final int id = mWidgets.createWidget(WidgetProvider.class, R.layout.widget);
        // Waits until the provider has drawn its first, unconfigured layout; text returns null
        // until the empty-text view exists.
        AppTestSupport.waitFor(() -> text(id, R.id.widget_empty_text) != null);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(mApp, WidgetConfigureActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // setup() takes the activity through create, start and resume, so its list is built before
        // it is read.
        Activity activity = Robolectric.buildActivity(WidgetConfigureActivity.class, configure).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.widget_items_list);
        // populateItems lays out the rows so getChildAt returns them; without it the children
        // would be null.
        shadowOf(list).populateItems();
        int position = -1;
        // Footer rows are subtracted so only favourite rows are scanned. Titles have the form
        // "EPKK / KRK", so the prefix "EPKK / " picks that row; if no row matches, position stays
        // -1.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getChildAt(i);
            String title = ((TextView) row.findViewById(R.id.widget_configure_item_title)).getText().toString();
            if (title.startsWith(icao + " / ")) {
                position = i;
            }
        }
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        // Clicking a favourite must store the choice, return RESULT_OK carrying the same widget
        // id, and finish the activity.
        shadowOf(list).performItemClick(position);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(icao, WidgetUtils.getWidgetICAO(mApp, id));
        return id;
    }

    /** The text of a view in the widget's content as the host shows it, null if absent. */
    private String text(int id, int viewId) {
        // getViewFor returns the views as the host inflated them for this widget id.
        View view = mWidgets.getViewFor(id).findViewById(viewId);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /**
     * Unlike text, this throws if the view is absent, so it is used only on views the layout
     * always has.
     */
    private int visibility(int id, int viewId) {
        return mWidgets.getViewFor(id).findViewById(viewId).getVisibility();
    }

    @Test
    public void configuredWidgetShowsMetarRefreshesOpensAirportAndWorksOffline() throws Exception {
        final int id = placeWidget("EPKK");
        // EPKK 02/M01 Q1019 24006KT 9999 FEW020 BKN045
        AppTestSupport.waitFor(() -> "EPKK".equals(text(id, R.id.widget_airport_name)));
        // Values follow from the METAR with the default units: 6 kt × 0.514 ≈ 3 m/s, direction
        // 240, 02/M01 gives 2°C, 9999 shows as "no limit", and with no ceiling below 4500 ft the
        // rule is VFR.
        assertEquals("VFR", text(id, R.id.widget_flight_rule));
        assertEquals("2°C", text(id, R.id.widget_temperature));
        assertEquals("1,019hPa", text(id, R.id.widget_pressure));
        assertEquals("3m/s", text(id, R.id.widget_wind_speed));
        assertEquals("240°", text(id, R.id.widget_item_wind));
        assertEquals("no limit", text(id, R.id.widget_visibility));
        assertFalse(text(id, R.id.widget_date).isEmpty());
        // The update stamp depends on the clock, so only its pattern is checked.
        assertTrue(text(id, R.id.widget_update).matches("Updated \\d\\d:\\d\\d"));
        assertNotNull(((ImageView) mWidgets.getViewFor(id).findViewById(R.id.widget_wind_image)).getDrawable());
        // After a fresh download the obsolete marker is hidden and the empty-state container is
        // removed.
        assertEquals(View.INVISIBLE, visibility(id, R.id.widget_obsolete));
        assertEquals(View.GONE, visibility(id, R.id.widget_empty_container));

        // Tapping opens the airport screen for this widget's airport.
        mWidgets.getViewFor(id).findViewById(R.id.widget_content_container).performClick();
        Intent open = shadowOf((Application) mApp).getNextStartedActivity();
        assertEquals(AirportActivity.class.getName(), open.getComponent().getClassName());
        // The extras carry the widget's airport and id to AirportActivity, which is then built
        // from the same intent to check that it shows that airport.
        assertEquals("EPKK", open.getStringExtra("widgetICAO"));
        assertEquals(id, open.getIntExtra("widgetId", -1));
        Activity airport = Robolectric.buildActivity(AirportActivity.class, open).setup().get();
        assertEquals("EPKK / KRK",
                ((TextView) airport.findViewById(R.id.favourites_item_title)).getText().toString());

        // Offline, the refresh button shows the stored METAR marked obsolete.
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the app see no connection, so the refresh falls back
        // to the stored METAR, and the wait requires the obsolete marker to become VISIBLE.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        mWidgets.getViewFor(id).findViewById(R.id.widget_refresh_button).performClick();
        AppTestSupport.waitFor(() -> "EPKK".equals(text(id, R.id.widget_airport_name))
                && visibility(id, R.id.widget_obsolete) == View.VISIBLE);
        assertEquals("2°C", text(id, R.id.widget_temperature));

        // Online again, the refresh button downloads a current METAR.
        shadowOf(connectivity).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With a connected Wi-Fi network restored, the refresh downloads again and the marker goes
        // back to INVISIBLE.
        mWidgets.getViewFor(id).findViewById(R.id.widget_refresh_button).performClick();
        AppTestSupport.waitFor(() -> "EPKK".equals(text(id, R.id.widget_airport_name))
                && visibility(id, R.id.widget_obsolete) == View.INVISIBLE);
    }

    @Test
    public void airportWithoutMetarShowsItsMessage() throws Exception {
        // LKPR was saved in setUp. Its reply has no METAR, so the empty container shows a message
        // naming the airport instead of weather.
        final int id = placeWidget("LKPR");
        AppTestSupport.waitFor(() -> "Airport LKPR does not provide METAR".equals(text(id, R.id.widget_empty_text)));
        assertEquals(View.VISIBLE, visibility(id, R.id.widget_empty_container));
    }
}
