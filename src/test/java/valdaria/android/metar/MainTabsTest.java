/*
 * Drives the main screen's three tabs through Robolectric against the local data server that
 * ServerRule starts for each test, with DataManager's instance reset first. Tests reach
 * MainActivity by pressing Go on the launcher screen, then seed favourites through DataManager or
 * feed location fixes, permission answers and network state through shadows. Background work moves
 * only while the main looper is idled, directly or through AppTestSupport.waitFor, so each check
 * of downloaded values sits behind a wait. The main screen is paused and stopped before another
 * screen is built, and restarted and resumed afterwards, as the platform would hand control
 * between them.
 */
package valdaria.android.metar;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import valdaria.android.metar.database.DataManager;
import valdaria.android.metar.fragments.NearestFragment;
import valdaria.android.metar.model.Airport;
import valdaria.android.metar.ui.adapters.NearestAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's tabs from the app's start: Favourites, Nearest and Visited.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainTabsTest {
    /**
     * The application Robolectric creates for this test; preferences, permissions and system
     * services are set on it before the screens start.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Resets DataManager's single instance and starts the local data server before each test,
     * stopping it after, so each test reads its own fresh database.
     */
    @Rule
    public final AppTestSupport.ServerRule mServer = new AppTestSupport.ServerRule();
    /**
     * Assigned by startWithFavourites or by the test itself; tests that never assign it don't use
     * it.
     */
    private DataManager mDataManager;



    /**
     * Passes Go, stores the given favourites as an earlier session would have left them (no
     * reload pending), then opens the main screen.
     */
    private ActivityController<MainActivity> startWithFavourites(String... icaos) throws Exception {
        // Favourites are stored only after pressGo returns, once the launcher screen has enabled
        // Go and started the main screen's intent.
        Intent main = AppTestSupport.pressGo();
        mDataManager = DataManager.getInstance(mApp);
        for (String icao : icaos) {
            mDataManager.saveFavourite(mDataManager.getAirportByICAO(icao));
        }
        // Clears the pending favourites update so opening the screen fetches nothing; each test
        // then chooses when downloads happen, by pulling the list or by setting the
        // download-on-start option.
        mDataManager.markToUpdate("pref_key_favourites_update", false);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, main).setup().visible();
        // Runs the work posted while the screen was set up, so the list already holds its rows
        // when the controller is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    /** Whether the row shows a downloaded temperature instead of the layout's dash. */
    private static boolean filled(View row) {
        // A null row counts as not filled, so waits can poll positions that are not laid out yet.
        return row != null && !"-".contentEquals(text(row, R.id.metar_item_temperature).getText());
    }

    /** The favourites row of the given list position (0 is the header). */
    private static View row(ListView list, int position) {
        // ListView children are indexed from the first visible position, so that offset is
        // removed; with no scroll, position 1 is child 1.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Pulls the list down by the user's finger. Robolectric draws no frames, so the spinner's
     * animation never ends: the listener the layout calls at its end is called here.
     */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // Every event shares the one down time t, and the moves are spaced 10 ms apart.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Ten moves of 60 px take the finger from y 100 to y 700, a 600 px drag, which the
        // assertion below requires to start the refresh.
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 100 + i * 60, 0));
        }
        // Release 120 ms after the down, at the end of the drag.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 700, 0));
        // The pull must have switched the spinner on before the listener is called by hand.
        assertTrue(layout.isRefreshing());
        // The listener is read from the layout's private field by reflection, because the layout
        // calls it only when its animation ends.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * Jumps to the page without smooth scrolling (1 is Nearest, 2 is Visited), then runs what the
     * switch posted.
     */
    private static void showTab(MainActivity main, int index) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Brings the main screen back when the activity it started is left. */
    private static void returnTo(ActivityController<MainActivity> main) {
        // restart then resume replays the callbacks a stopped activity gets when it comes back,
        // which is where the tests expect changes made meanwhile to appear.
        main.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void favouritesRefreshShowsTheReportsAndARowOpensTheAirport() throws Exception {
        // Two favourites, with no download pending.
        ActivityController<MainActivity> controller = startWithFavourites("EPWA", "EPKK");
        MainActivity main = controller.get();
        final ListView list = (ListView) main.findViewById(R.id.favourites_list);
        // Two favourites plus two extra rows, the header at position 0 being one of them.
        assertEquals(2 + 2, list.getCount());
        assertEquals("EPWA / WAW", text(row(list, 1), R.id.favourites_item_title).getText().toString());
        // download on start is off: nothing is fetched until the list is pulled
        assertEquals("-", text(row(list, 1), R.id.metar_item_temperature).getText().toString());

        SwipeRefreshLayout refreshing = (SwipeRefreshLayout) main.findViewById(R.id.refreshing_list);
        pullToRefresh(refreshing);
        // Row 2 is the last favourite, so once it shows a temperature the refresh has reached both
        // rows.
        AppTestSupport.waitFor(() -> filled(row(list, 2)));
        // The spinner must be off once the downloads end.
        assertFalse(refreshing.isRefreshing());
        View warsaw = row(list, 1);
        // EPWA 27008KT CAVOK 03/M02 Q1021, default units m/s, Celsius, hPa, metres
        assertEquals("VFR", text(warsaw, R.id.metar_item_flight_rule).getText().toString());
        // The 03 in the temperature group gives 3°C; the 1021 hPa below is shown with a grouping
        // comma.
        assertEquals("3°C", text(warsaw, R.id.metar_item_temperature).getText().toString());
        assertEquals("1,021hPa", text(warsaw, R.id.metar_item_pressure).getText().toString());
        // 8 kt × 0.514 ≈ 4.1 m/s, shown rounded as 4m/s.
        assertEquals("4m/s", text(warsaw, R.id.metar_item_wind).getText().toString());
        assertEquals("270°", text(warsaw, R.id.metar_item_wind_speed).getText().toString());
        // The expected rotation, 450, is the 270° direction plus 180.
        assertEquals(450f, warsaw.findViewById(R.id.metar_item_wind_image).getRotation(), 0);
        // CAVOK carries no visibility distance, shown as "no limit".
        assertEquals("no limit", text(warsaw, R.id.metar_item_visibility).getText().toString());
        assertEquals(View.VISIBLE, warsaw.findViewById(R.id.metar_item_weather_image).getVisibility());
        assertEquals(View.GONE, warsaw.findViewById(R.id.loading_pb).getVisibility());
        // EPKK 24006KT 9999 FEW020 BKN045 02/M01 Q1019
        assertEquals("2°C", text(row(list, 2), R.id.metar_item_temperature).getText().toString());
        // The download also stores a last-update time on the airport in the database, not only on
        // the row.
        assertTrue(mDataManager.getAirportByICAO("EPKK").getLastUpdate() > 0);

        // Position 2 is EPKK; the started screen must carry EPKK's database id as airportId.
        list.performItemClick(row(list, 2), 2, 2);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(AirportActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(mDataManager.getAirportByICAO("EPKK").getId(), opened.getLongExtra("airportId", 0));

        // a favourite added on the airport screen is listed on return
        controller.pause().stop();
        // The main screen was stopped first, as it would be under the airport screen built here
        // for EPGD.
        Intent gdansk = new Intent(mApp, AirportActivity.class)
                .putExtra("airportId", mDataManager.getAirportByICAO("EPGD").getId());
        ActivityController<AirportActivity> airport = Robolectric.buildActivity(AirportActivity.class, gdansk).setup();
        final TextView airportTemperature = (TextView) airport.get().findViewById(R.id.metar_item_temperature);
        // Waits for the airport screen's own report to arrive before its menu is used.
        AppTestSupport.waitFor(() -> !"-".contentEquals(airportTemperature.getText()));
        // The menu item with id action_context_unfav, which the checks below show adds EPGD to the
        // favourites.
        shadowOf(airport.get()).clickMenuItem(R.id.action_context_unfav);
        // The airport screen is destroyed before the main screen comes back.
        airport.pause().stop().destroy();
        returnTo(controller);
        // Three favourites plus the two extra rows, with the new third row filled, so returning
        // also fetched EPGD's report.
        AppTestSupport.waitFor(() -> list.getCount() == 3 + 2 && filled(row(list, 3)));
        assertEquals("EPGD / GDN", text(row(list, 3), R.id.favourites_item_title).getText().toString());
    }

    @Test
    public void pullAfterPinningTheFirstFavouriteDownloadsAndEnds() throws Exception {
        // No favourites at the start, so the list holds only its two extra rows.
        ActivityController<MainActivity> controller = startWithFavourites();
        final ListView list = (ListView) controller.get().findViewById(R.id.favourites_list);
        controller.pause().stop();
        // Saved while the main screen is stopped, as if pinned on another screen.
        mDataManager.saveFavourite(mDataManager.getAirportByICAO("LFPG"));
        returnTo(controller);
        // Returning must both list LFPG and fetch its report without any pull.
        AppTestSupport.waitFor(() -> list.getCount() == 1 + 2 && filled(row(list, 1)));
        // The time of that first download, the baseline for the pull below.
        long firstUpdate = mDataManager.getAirportByICAO("LFPG").getLastUpdate();

        SwipeRefreshLayout refreshing = (SwipeRefreshLayout) controller.get().findViewById(R.id.refreshing_list);
        pullToRefresh(refreshing);
        // The pull must end with the spinner off, even though the list started empty.
        AppTestSupport.waitFor(() -> !refreshing.isRefreshing());
        // A later last-update time shows the pull downloaded LFPG again instead of ending without
        // work.
        assertTrue(mDataManager.getAirportByICAO("LFPG").getLastUpdate() > firstUpdate);
    }

    @Test
    public void rowOfAFavouriteWithoutReportShowsNoEarlierAirportsWeather() throws Exception {
        // EPMO (_id 2) is a station the stand-in does not know
        ActivityController<MainActivity> controller = startWithFavourites("EPWA", "EPMO");
        final ListView list = (ListView) controller.get().findViewById(R.id.favourites_list);
        // Both favourites are pulled; EPWA's row fills while EPMO gets no report from the server.
        pullToRefresh((SwipeRefreshLayout) controller.get().findViewById(R.id.refreshing_list));
        AppTestSupport.waitFor(() -> filled(row(list, 1)));
        controller.pause().stop();
        // Deleting EPWA while the screen is stopped moves EPMO up to position 1 on return.
        mDataManager.deleteFavourite(mDataManager.getAirportByICAO("EPWA"));
        returnTo(controller);
        // One favourite plus the two extra rows.
        AppTestSupport.waitFor(() -> list.getCount() == 1 + 2);

        // EPMO now takes the row that showed EPWA
        View row = row(list, 1);
        assertTrue(text(row, R.id.favourites_item_title).getText().toString().startsWith("EPMO"));
        // Each weather field must show the dash, not values left from EPWA in the row's reused
        // view.
        for (int id : new int[] {R.id.metar_item_temperature, R.id.metar_item_pressure,
                R.id.metar_item_wind, R.id.metar_item_visibility}) {
            assertEquals("-", text(row, id).getText().toString());
        }
        // The weather image is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.metar_item_weather_image).getVisibility());
    }

    @Test
    public void favouritesAreDownloadedOnOpeningWhenTheOptionIsOn() throws Exception {
        // The option is stored before the screen opens; commit writes it synchronously, so the
        // screen reads the new value.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean("pref_key_user_download_on_start", true).commit();
        MainActivity main = startWithFavourites("EPGD").get();
        final ListView list = (ListView) main.findViewById(R.id.favourites_list);
        // No pull here: the row can fill only through the download on opening.
        AppTestSupport.waitFor(() -> filled(row(list, 1)));
        // EPGD 30012KT 9999 SCT018 BKN025 04/01 Q1015: ceiling 2500 ft is marginal
        assertEquals("MVFR", text(row(list, 1), R.id.metar_item_flight_rule).getText().toString());
        // The 04 in the temperature group gives 4°C; the MVFR above comes from the 2500 ft BKN025
        // ceiling.
        assertEquals("4°C", text(row(list, 1), R.id.metar_item_temperature).getText().toString());
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Reports a GPS fix 11 km west of Warsaw Chopin. */
    private static void simulateFix() {
        // The fix comes from GPS, the provider the Nearest tests enable.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.17);
        fix.setLongitude(20.80);
        fix.setTime(System.currentTimeMillis());
        // Delivered through the shadow to listeners registered with the location manager.
        shadowOf(locationManager()).simulateLocation(fix);
    }

    /** Answers the fragment's permission request as the user would. */
    private void answerPermission(MainActivity main, boolean granted) {
        // The last permission request the activity made; its first permission must be fine
        // location.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Granting in the shadow application before the callback makes later permission checks
        // pass too, not only the result code.
        if (granted) {
            shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // The answer reaches the activity as the platform would deliver it, with the request's own
        // code.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    private static GoogleMap map(MainActivity main) {
        // Searches the activity's fragments for the NearestFragment; returns null if there is
        // none.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NearestFragment) {
                SupportMapFragment mapFragment = (SupportMapFragment) fragment.getChildFragmentManager()
                        .findFragmentById(R.id.nearest_map);
                // A one-slot array lets the callback store the map, since a lambda captures only
                // effectively final locals.
                final GoogleMap[] map = new GoogleMap[1];
                mapFragment.getMapAsync(googleMap -> map[0] = googleMap);
                // Idling runs the map callback; if it has not run, null is returned.
                shadowOf(Looper.getMainLooper()).idle();
                return map[0];
            }
        }
        return null;
    }

    @Test
    public void nearestListsTheTenNearestAirportsWithPinsAndOpensOne() throws Exception {
        // GPS is enabled before the screen starts.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = AppTestSupport.startApp();
        mDataManager = DataManager.getInstance(mApp);
        // Grants the request the screen made when it started.
        answerPermission(main, true);
        assertEquals(mApp.getString(R.string.permission_accepted), AppTestSupport.snackbarText(main));
        showTab(main, 1);

        simulateFix();
        final TextView distance = (TextView) main.findViewById(R.id.nearest_header_distance);
        // The header's distance text stays empty until the fix has been handled, so its length
        // signals the result.
        AppTestSupport.waitFor(() -> distance.length() > 0);
        assertEquals("EPWA / WAW", ((TextView) main.findViewById(R.id.nearest_header_title)).getText().toString());
        // EPWA heads the results at 11 km, matching the fix placed 11 km west of it.
        assertEquals("11km", distance.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_sheet).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.nearest_map_container).getVisibility());

        // nearest first; row 0 is the one in the header, so it is folded away
        RecyclerView list = (RecyclerView) main.findViewById(R.id.nearest_list);
        NearestAdapter rows = (NearestAdapter) list.getAdapter();
        // Exactly ten airports are listed.
        assertEquals(10, rows.getItemCount());
        // Each neighbouring pair must be in ascending distance, so the list runs nearest first.
        for (int i = 1; i < 10; i++) {
            assertTrue(rows.getItem(i - 1).getDistance() <= rows.getItem(i).getDistance());
        }
        // The first row has zero height because its airport is shown in the header.
        assertEquals(0, list.getChildAt(0).getHeight());
        // EPBC has nothing after the slash, so its title ends in "/ ".
        assertEquals("EPBC / ", text(list.getChildAt(1), R.id.nearest_item_title).getText().toString());
        assertEquals("13km", text(list.getChildAt(1), R.id.nearest_item_distance).getText().toString());

        GoogleMap map = map(main);
        // One marker per listed airport, marker 0 for the header airport.
        assertEquals(10, map.getMarkers().size());
        assertEquals("EPWA / WAW", map.getMarkers().get(0).getTitle());
        CameraPosition camera = map.getCameraPosition();
        // The camera's starting target, checked to six decimals.
        assertEquals(52.1657, camera.target.latitude, 1e-6);
        assertEquals(20.9671, camera.target.longitude, 1e-6);

        // a row moves the camera and the header to its airport; its pin's window opens it
        list.getChildAt(1).performClick();
        // Runs what the click on row 1 posted.
        shadowOf(Looper.getMainLooper()).idle();
        Airport babice = mDataManager.getAirportByICAO("EPBC");
        // The camera now targets EPBC's stored latitude.
        assertEquals(babice.getInfo().getLatitude(), map.getCameraPosition().target.latitude, 1e-6);
        // The header title is waited for rather than read at once.
        AppTestSupport.waitFor(() -> "EPBC / ".equals(
                ((TextView) main.findViewById(R.id.nearest_header_title)).getText().toString()));
        // Marker 1 belongs to the row 1 airport, EPBC, as the id checked below confirms.
        Marker pin = map.getMarkers().get(1);
        // The map's info-window listener is called directly with that marker, as a tap on the
        // window would.
        map.getOnInfoWindowClickListener().onInfoWindowClick(pin);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(AirportActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(babice.getId(), opened.getLongExtra("airportId", 0));
    }

    @Test
    public void nearestItemsReachTheTabShownAfterTheScreenIsRecreated() throws Exception {
        ActivityController<MainActivity> controller = startWithFavourites();
        // Recreating rebuilds the activity and restores its fragments from saved state.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = controller.get();
        ArrayList<Airport> items = new ArrayList<>();
        ((SectionsPagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter()).updateNearestItems(items);
        // Counts the NearestFragments the activity's fragment manager holds; exactly one may
        // exist, and it must hold the very list passed in.
        int shown = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NearestFragment) {
                assertSame(items, ((NearestFragment) fragment).getItems());
                shown++;
            }
        }
        assertEquals(1, shown);
    }

    @Test
    @Config(qualifiers = "+land")
    public void nearestAllowedBeforeOpeningShowsTheMapAndEveryRowWhenScrolled() throws Exception {
        // Location is enabled and granted before start, so no request needs answering.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = AppTestSupport.startApp();
        showTab(main, 1);
        // Before any fix, the empty view shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.nearest_list_empty).getVisibility());

        simulateFix();
        final TextView distance = (TextView) main.findViewById(R.id.nearest_header_distance);
        AppTestSupport.waitFor(() -> distance.length() > 0);
        // the empty view below the map is hidden again
        assertEquals(View.VISIBLE, main.findViewById(R.id.nearest_map_container).getVisibility());
        // The fix hides the empty view again.
        assertEquals(View.GONE, main.findViewById(R.id.nearest_list_empty).getVisibility());

        // turned sideways, the list is short: the folded header row's view is used again for an
        // airport further down
        RecyclerView list = (RecyclerView) main.findViewById(R.id.nearest_list);
        // Forty steps of 20 px scroll up to 800 px; after each step, each laid-out child other
        // than adapter position 0 must have a height, so a view reused from the folded header row
        // is shown again for other airports.
        for (int step = 0; step < 40; step++) {
            list.scrollBy(0, 20);
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                assertTrue(list.getChildAdapterPosition(child) == 0 || child.getHeight() > 0);
            }
        }
    }

    @Test
    public void fixAfterTheMainScreenClosedReachesNoClosedScreen() throws Exception {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, AppTestSupport.pressGo()).setup().visible();
        // The main screen is fully destroyed before the fix arrives.
        controller.pause().stop().destroy();

        simulateFix();
        // About 25 × 20 ms = 500 ms of looper runs; the test passes if nothing the fix triggers
        // throws against the destroyed screen.
        AppTestSupport.runFor(25);
    }

    @Test
    public void nearestWithoutPermissionTellsSo() throws Exception {
        // Nothing is granted before start; the denial is given through answerPermission.
        MainActivity main = AppTestSupport.startApp();
        answerPermission(main, false);
        // The snackbar reports the denial.
        assertEquals(mApp.getString(R.string.permission_denied), AppTestSupport.snackbarText(main));
    }

    @Test
    public void nearestWithoutNetworkShowsTheNoConnectionView() throws Exception {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network before start leaves the device offline from the beginning.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = AppTestSupport.startApp();
        showTab(main, 1);
        // Nearest shows its no-connection view and hides the map container.
        assertEquals(View.VISIBLE, main.findViewById(R.id.nearest_no_connection).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.nearest_map_container).getVisibility());
    }

    @Test
    public void visitedListsTheLastFifteenAirportsOpenedNewestFirst() throws Exception {
        // No favourites; tab 2, Visited, is shown before the screen is stopped.
        ActivityController<MainActivity> controller = startWithFavourites();
        MainActivity main = controller.get();
        showTab(main, 2);
        controller.pause().stop();
        // sixteen airports opened, then the first of them again
        for (long id = 1; id <= 17; id++) {
            // The seventeenth opening reopens airport 1, so ids 1 to 16 are each opened once and
            // then 1 again last.
            long airportId = id == 17 ? 1 : id;
            // Each airport screen is only created and destroyed, which the checks below show is
            // enough to record a visit.
            Robolectric.buildActivity(AirportActivity.class,
                    new Intent(mApp, AirportActivity.class).putExtra("airportId", airportId)).create().destroy();
        }
        returnTo(controller);

        ListView list = (ListView) main.findViewById(R.id.visited_list);
        // Fifteen airports plus the two extra rows: of the sixteen distinct ones, airport 2 is the
        // oldest and drops out, giving 1, 16, 15 and so on down to 3 at position 15.
        assertEquals(15 + 2, list.getCount());
        // Airport 1, EPWA, heads the list once, since its reopening is the latest visit.
        assertEquals("EPWA", ((Airport) list.getItemAtPosition(1)).getInfo().getICAO());
        assertEquals(mDataManager.getAirportById(16).getInfo().getICAO(),
                ((Airport) list.getItemAtPosition(2)).getInfo().getICAO());
        assertEquals(mDataManager.getAirportById(3).getInfo().getICAO(),
                ((Airport) list.getItemAtPosition(15)).getInfo().getICAO());
        // Position 2 holds airport 16, whose id must reach the started screen.
        list.performItemClick(null, 2, 2);
        assertEquals(16, shadowOf(main).getNextStartedActivity().getLongExtra("airportId", 0));
    }
}
