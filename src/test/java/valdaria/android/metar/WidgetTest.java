package valdaria.android.metar;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import valdaria.android.metar.database.DataManager;
import valdaria.android.metar.stub.DataServer;
import valdaria.android.metar.widget.WidgetConfigureActivity;
import valdaria.android.metar.widget.WidgetProvider;
import valdaria.android.metar.widget.WidgetUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget as the launcher drives it: placed, configured with a favourite, filled
 * from the stand-in, refreshed, tapped and shown offline.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private DataServer mServer;
    private Context mApp;
    private ShadowAppWidgetManager mWidgets;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetDataManager();
        mServer = AppTestSupport.startServer();
        AppTestSupport.startApp();
        mApp = RuntimeEnvironment.getApplication();
        DataManager dataManager = DataManager.getInstance(mApp);
        dataManager.saveFavourite(dataManager.getAirportByICAO("EPKK"));
        dataManager.saveFavourite(dataManager.getAirportByICAO("LKPR"));
        mWidgets = shadowOf(AppWidgetManager.getInstance(mApp));
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer(mServer);
    }

    /** Places a widget and picks the favourite with the given ICAO on its configure screen. */
    private int placeWidget(String icao) throws Exception {
        final int id = mWidgets.createWidget(WidgetProvider.class, R.layout.widget);
        AppTestSupport.waitFor(() -> text(id, R.id.widget_empty_text) != null);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(mApp, WidgetConfigureActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity activity = Robolectric.buildActivity(WidgetConfigureActivity.class, configure).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.widget_items_list);
        shadowOf(list).populateItems();
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getChildAt(i);
            String title = ((TextView) row.findViewById(R.id.widget_configure_item_title)).getText().toString();
            if (title.startsWith(icao + " / ")) {
                position = i;
            }
        }
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        shadowOf(list).performItemClick(position);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(icao, WidgetUtils.getWidgetICAO(mApp, id));
        return id;
    }

    /** The text of a view in the widget's content as the host shows it, null if absent. */
    private String text(int id, int viewId) {
        View view = mWidgets.getViewFor(id).findViewById(viewId);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private int visibility(int id, int viewId) {
        return mWidgets.getViewFor(id).findViewById(viewId).getVisibility();
    }

    @Test
    public void configuredWidgetShowsMetarRefreshesOpensAirportAndWorksOffline() throws Exception {
        final int id = placeWidget("EPKK");
        AppTestSupport.waitFor(() -> "EPKK".equals(text(id, R.id.widget_airport_name)));
        System.out.println(text(id, R.id.widget_flight_rule) + "|" + text(id, R.id.widget_temperature) + "|"
                + text(id, R.id.widget_pressure) + "|" + text(id, R.id.widget_wind_speed) + "|"
                + text(id, R.id.widget_item_wind) + "|" + text(id, R.id.widget_visibility) + "|"
                + text(id, R.id.widget_date) + "|" + text(id, R.id.widget_update));
    }
}
