/*
 * Lets the user pick one favourite airport for a newly placed widget. onCreate reads the widget id
 * from the launching intent, sets a cancelled result up front, then loads favourites from
 * DataManager and lists them through WidgetConfigureAdapter. A tap stores the chosen ICAO under
 * the widget id through WidgetUtils, broadcasts an update for that one widget and returns
 * RESULT_OK with the id. Any exception during those steps returns RESULT_CANCELED instead. With no
 * favourites the list shows its empty view and no click handler is installed.
 */
package valdaria.android.metar.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import valdaria.android.metar.R;
import valdaria.android.metar.database.DataManager;
import valdaria.android.metar.model.Airport;

import java.util.ArrayList;

public class WidgetConfigureActivity extends AppCompatActivity {

    /**
     * Stays INVALID_APPWIDGET_ID unless the launching extras carry an id; it is echoed in the
     * result intent and used to build the preference key.
     */
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Replaced in onCreate by the DataManager list; the adapter wraps this same list, so click
     * positions index straight into it.
     */
    private ArrayList<Airport> favs = new ArrayList<Airport>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get widget config intent
        final Intent intent = getIntent();
        final Bundle data = intent.getExtras();
        // finish() does not return from onCreate, so the layout and list setup below still run
        // when there are no extras.
        if (data != null) {
            // INVALID_APPWIDGET_ID is the value kept when the extra is absent.
            widgetId = data.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        } else {
            // No widget id
            finish();
        }

        setContentView(R.layout.activity_widget_config);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.title_activity_widget_configuration);

        // Set before any user action so that leaving the screen without choosing reports
        // cancellation, and the host then does not add the widget.
        setResult(RESULT_CANCELED);

        // Get fav airports
        final DataManager dm = DataManager.getInstance(this);
        favs = dm.getAllFavourites();

        final ListView list = (ListView) findViewById(R.id.widget_items_list);
        list.setEmptyView(findViewById(R.id.empty_favourites_list));

        // The summary, footer, adapter and click handler are only set up when at least one
        // favourite exists.
        if (!favs.isEmpty()) {

            // Show summary
            findViewById(R.id.widget_configure_summary).setVisibility(View.VISIBLE);

            final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final View footerView = inflater.inflate(R.layout.list_view_divider, null, false);
            // Add divider at the end of the list; it is not selectable
            list.addFooterView(footerView, null, false);

            final WidgetConfigureAdapter adapter = new WidgetConfigureAdapter(this, favs);
            list.setAdapter(adapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    final Intent retIntent = new Intent();
                    retIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

                    // Set result and end configuration
                    try{
                        // The footer is added after all items and is not selectable, so clickable
                        // positions 0..n-1 match indices in favs.
                        String icao = favs.get(position).getInfo().getICAO();


                        // The save must come before the update broadcast, because the provider
                        // reads the ICAO back from preferences when it redraws.
                        WidgetUtils.saveWidgetICAO(WidgetConfigureActivity.this, widgetId, icao);

                        WidgetUtils.updateWidget(WidgetConfigureActivity.this, widgetId);

                        // The host expects the widget id echoed back with RESULT_OK.
                        setResult(RESULT_OK, retIntent);
                        finish();
                    }
                    catch(Exception e){
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
            });
        }
    }

}
