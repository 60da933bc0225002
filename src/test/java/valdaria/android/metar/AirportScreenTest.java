/*
 * Drives the airport screen end to end on Robolectric: each test starts the app against the test
 * data server, optionally stores reports for an airport, opens the airport screen by id, waits for
 * the reports, then reads texts, visibility, icons and started intents from its header and pages.
 * Freshness is set through the stored lastUpdate time: a report stored now is shown as is, one an
 * hour old is downloaded again. The More page's boxes start further screens, which are built from
 * the recorded intents and checked the same way, including how they give up for a station with no
 * data.
 */
package valdaria.android.metar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import valdaria.android.metar.database.DataManager;
import valdaria.android.metar.model.Airport;
import valdaria.android.metar.model.metar.Metar;
import valdaria.android.metar.model.taf.Taf;
import valdaria.android.metar.ui.adapters.AirportPagerAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The airport screen and the screens its More page opens, from the app's start with the data
 * server stand-in and its sample data (stubs/server/data). EPWA is _id 1, EPMO (_id 2) is a
 * station the stand-in does not know, EHAM is _id 32.
 */
@RunWith(RobolectricTestRunner.class)
public class AirportScreenTest {

    /**
     * A new rule instance is made for each test, so each test gets its own server.
     */
    @Rule
    public final AppTestSupport.ServerRule mServer = new AppTestSupport.ServerRule();
    /**
     * Started anew before each test.
     */
    private MainActivity mMain;
    /**
     * Set by open or by tests that build the airport screen through their own controller.
     */
    private AirportActivity mAirport;

    @Before
    public void start() throws Exception {
        mMain = AppTestSupport.startApp();
    }


    /** Opens the airport screen with the intent a list row sends. */
    private void open(long airportId) {
        // The id is put as a long; the 32L literals in other tests keep the same extra type.
        Intent intent = new Intent(mMain, AirportActivity.class).putExtra("airportId", airportId);
        // setup runs create, start and resume; visible attaches the window so the views are laid
        // out and can be read.
        mAirport = Robolectric.buildActivity(AirportActivity.class, intent).setup().visible().get();
    }

    /** Stores a METAR and a TAF for EPWA as a download made at the given time would. */
    private void store(String metar, long lastUpdate) {
        DataManager data = DataManager.getInstance(mMain);
        Airport airport = data.getAirportById(1);
        airport.setMetar(new Metar("EPWA", metar));
        airport.setTaf(new Taf("EPWA", "TAF EPWA 170500Z 1706/1806 23005KT 3000 BR OVC005"));
        // lastUpdate decides freshness: the tests pass the current time for fresh reports and the
        // current time minus 3,600,000 ms for stale ones.
        airport.setLastUpdate(lastUpdate);
        // Persisting is needed because the airport screen reads the airport from the DataManager,
        // not from this object.
        data.updateAirport(airport);
    }

    /** Waits until the header shows a flight category: the reports are shown. */
    private void waitForReports() throws Exception {
        // The flight category reads N/A until reports are shown, so a changed text means they
        // arrived.
        AppTestSupport.waitFor(() -> !"N/A".equals(text(mAirport, R.id.metar_item_flight_rule)));
    }

    private void page(int position) {
        ((ViewPager) mAirport.findViewById(R.id.pager)).setCurrentItem(position, false);
        // Running the queued main-looper tasks lets the new page build its views before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a box of the More page and returns the intent it started. */
    private Intent clickMore(int boxId) {
        // The boxes live on the More page, so it is shown before the click.
        page(AirportPagerAdapter.INDEX_MORE);
        mAirport.findViewById(boxId).performClick();
        // Returns and removes the intent the click recorded; null if the click started nothing.
        return shadowOf(mAirport).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int resource(Drawable drawable) {
        // Gives the drawable resource the drawable was inflated from, to compare with R.drawable
        // ids.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** The texts of the shown text views under a view, in layout order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view adds nothing and its children are skipped, so GONE boxes drop out of the
        // list.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        // Depth first: a group's own text, if any, comes before its children's texts.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void staleAirportDownloadsItsReportsAndShowsThemInTheHeaderAndPages() throws Exception {
        // EHAM has no stored report, so opening it makes the screen download one.
        open(32);
        waitForReports();

        // EHAM 25016KT 9999 -SHRA FEW012 SCT020CB BKN030 07/04 Q1011 TEMPO 25022G32KT 3000 SHRA
        assertEquals("MVFR", text(mAirport, R.id.metar_item_flight_rule));
        // The report's 07/04 gives 7°C.
        assertEquals("7°C", text(mAirport, R.id.metar_item_temperature));
        // Q1011 is shown with a grouping separator as 1,011hPa.
        assertEquals("1,011hPa", text(mAirport, R.id.metar_item_pressure));
        // metar_item_wind holds the speed and metar_item_wind_speed the direction: 16 kt × 0.5144
        // ≈ 8.2, shown as 8m/s, and 250 as 250°.
        assertEquals("8m/s", text(mAirport, R.id.metar_item_wind));
        assertEquals("250°", text(mAirport, R.id.metar_item_wind_speed));
        // The arrow is turned by the direction plus 180, not wrapped: 250 + 180 = 430.
        assertEquals(430, mAirport.findViewById(R.id.metar_item_wind_image).getRotation(), 0.01);
        // Visibility 9999 is shown as no limit.
        assertEquals("no limit", text(mAirport, R.id.metar_item_visibility));
        ImageView weather = mAirport.findViewById(R.id.metar_item_weather_image);
        // -SHRA shows the weather icon, drawn from the rain drawable.
        assertEquals(View.VISIBLE, weather.getVisibility());
        assertEquals(R.drawable.weather_ra, resource(weather.getDrawable()));

        DataManager data = DataManager.getInstance(mAirport);
        Airport saved = data.getAirportById(32);
        // The download is saved: the stored raw METAR and TAF are the downloaded ones and
        // lastUpdate is set.
        assertTrue(saved.getMetar().getRaw().contains(" 25016KT 9999 -SHRA "));
        assertTrue(saved.getTaf().getRaw().startsWith("TAF EHAM "));
        assertTrue(saved.getLastUpdate() > 0);
        // Opening the screen records the visit; EHAM is at the head of the visited list.
        assertEquals("EHAM", data.getAllVisited().get(0).getInfo().getICAO());

        assertTrue(text(mAirport, R.id.airport_weather_observation_text).endsWith(" UTC"));
        // -SHRA reads as light shower rain; trim drops padding around the text.
        assertEquals("light shower rain", text(mAirport, R.id.airport_weather_phenomenons_text).trim());
        assertEquals("TEMPO 25022G32KT 3000 SHRA",
                text(mAirport, R.id.airport_weather_temporary_text).trim());
        // The report has no RVR or RMK groups, so those boxes are GONE.
        assertEquals(View.GONE, mAirport.findViewById(R.id.airport_weather_rvr_box).getVisibility());
        assertEquals(View.GONE, mAirport.findViewById(R.id.airport_weather_remarks_box).getVisibility());

        // The cloud board: ten levels, the layers from the top down
        page(AirportPagerAdapter.INDEX_CLOUDS);
        TableLayout board = mAirport.findViewById(R.id.clouds_table);
        // The board has ten rows whatever the layers; a row's cover text is visible only where a
        // layer sits.
        assertEquals(10, board.getChildCount());
        List<String> covers = new ArrayList<>();
        for (int i = 0; i < board.getChildCount(); i++) {
            TextView cover = board.getChildAt(i).findViewById(R.id.cloud_cover);
            if (cover.getVisibility() == View.VISIBLE) {
                covers.add(cover.getText().toString());
            }
        }
        // FEW012 SCT020CB BKN030 read from the top row down gives BKN, SCT, FEW.
        assertEquals(Arrays.asList("BKN", "SCT", "FEW"), covers);

        page(AirportPagerAdapter.INDEX_FORECAST);
        LinearLayout cards = mAirport.findViewById(R.id.forecast_container);
        List<String> types = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            types.add(((TextView) cards.getChildAt(i).findViewById(R.id.forecast_type)).getText().toString());
        }
        // One card per forecast group, labelled by its kind, in the order of the downloaded TAF.
        assertEquals(Arrays.asList("Standard", "Temporary", "Becoming"), types);

        page(AirportPagerAdapter.INDEX_MORE);
        for (int id : new int[] {R.id.airport_info_box, R.id.airport_map_box,
                R.id.airport_weather_history_box, R.id.airport_notams_box, R.id.airport_arrivals_box,
                R.id.airport_departures_box, R.id.airport_webpage_box, R.id.airport_wikipedia_box}) {
            // With reports present, all eight boxes of the More page are shown.
            assertEquals(View.VISIBLE, mAirport.findViewById(id).getVisibility());
        }
    }

    @Test
    public void reportDownloadedOnReturnShowsTheBoxesTheStoredOneLacked() throws Exception {
        DataManager data = DataManager.getInstance(mMain);
        Airport schiphol = data.getAirportById(32);
        // CAVOK carries no weather phenomena and no TEMPO group.
        schiphol.setMetar(new Metar("EHAM", "EHAM 161100Z 24012KT CAVOK 04/M01 Q1018 NOSIG"));
        schiphol.setTaf(new Taf("EHAM", "TAF EHAM 161100Z 1612/1718 24012KT CAVOK"));
        // An hour old, so the screen would download again if it could.
        schiphol.setLastUpdate(System.currentTimeMillis() - 60 * 60 * 1000);
        data.updateAirport(schiphol);
        // opened offline, the stored report is shown
        ConnectivityManager connectivity = (ConnectivityManager) mMain.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is kept so it can be restored after the offline part.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the screen shows the stored report without a download.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<AirportActivity> controller = Robolectric.buildActivity(AirportActivity.class,
                new Intent(mMain, AirportActivity.class).putExtra("airportId", 32L)).setup().visible();
        mAirport = controller.get();
        // The stored CAVOK report has no phenomena, so that box starts GONE.
        assertEquals(View.GONE, mAirport.findViewById(R.id.airport_weather_phenomenons_box).getVisibility());

        // back online and back on the screen: the stand-in's EHAM has -SHRA and a TEMPO group
        controller.pause().stop();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        controller.restart().resume();
        // 7°C comes from the downloaded report's 07/04, replacing the stored 04.
        AppTestSupport.waitFor(() -> "7°C".equals(text(mAirport, R.id.metar_item_temperature)));
        // Boxes hidden for the stored report must be shown again once the downloaded one has
        // content for them.
        assertEquals(View.VISIBLE, mAirport.findViewById(R.id.airport_weather_phenomenons_box).getVisibility());
        assertEquals(View.VISIBLE, mAirport.findViewById(R.id.airport_weather_temporary_box).getVisibility());
    }

    @Test
    public void pageOpenedAfterTheDownloadSaysThatNoForecastCame() throws Exception {
        // LOWW (_id 34): the stand-in has its METAR, no TAF
        open(34);
        waitForReports();

        page(AirportPagerAdapter.INDEX_FORECAST);
        // That text is the only visible one on the page.
        assertEquals(Arrays.asList("No forecast available"),
                texts(mAirport.findViewById(R.id.forecast_container)));
    }

    @Test
    public void freshStoredReportsAreShownWithoutDownload() throws Exception {
        // A low visibility report with runway visual ranges, vertical visibility and a remark.
        String raw = "EPWA 170430Z VRB02KT 0600 R11/0800N R29/P1500U FG VV002 M03/M03 Q1023 "
                + "BECMG 2000 BR RMK AO2";
        store(raw, System.currentTimeMillis());
        open(1);
        waitForReports();

        // A fresh report is kept: the stored raw text is unchanged, so no download replaced it.
        assertEquals(raw, DataManager.getInstance(mMain).getAirportById(1).getMetar().getRaw());
        // 600 m visibility and vertical visibility of 200 ft give LIFR.
        assertEquals("LIFR", text(mAirport, R.id.metar_item_flight_rule));
        String rvr = text(mAirport, R.id.airport_weather_rvr_text);
        // Each RVR group gets its own line, raw group followed by its runway.
        assertTrue(rvr, rvr.startsWith("R11/0800N runway 11") && rvr.contains("\nR29/P1500U runway 29"));
        assertEquals("RMK AO2", text(mAirport, R.id.airport_weather_remarks_text));
        // The remarks box shows only the translated AO2 phrase.
        assertEquals(Arrays.asList("automated station with precipitation discriminator"),
                texts(mAirport.findViewById(R.id.airport_weather_remarks_translated_box)));
        assertEquals("BECMG 2000 BR", text(mAirport, R.id.airport_weather_becoming_text).trim());
    }

    @Test
    public void staleStoredReportsAreDownloadedAgain() throws Exception {
        // An hour old; the stand-in's newest is EPWA 27008KT CAVOK 03/M02 Q1021 NOSIG
        store("EPWA 161100Z 24012KT CAVOK 04/M01 Q1018 NOSIG", System.currentTimeMillis() - 60 * 60 * 1000);
        open(1);

        // 3°C shows that the newer report replaced the stored one.
        AppTestSupport.waitFor(() -> "3°C".equals(text(mAirport, R.id.metar_item_temperature)));
        String saved = DataManager.getInstance(mMain).getAirportById(1).getMetar().getRaw();
        // The download is also saved in place of the stale report.
        assertTrue(saved, saved.contains(" 27008KT CAVOK "));
    }

    @Test
    public void staleStoredReportsAreShownWhenTheDownloadFails() throws Exception {
        store("EPWA 161100Z 24012KT CAVOK 04/M01 Q1018 NOSIG", System.currentTimeMillis() - 60 * 60 * 1000);
        // Nothing answers there
        System.setProperty("metar.server", "http://127.0.0.1:1");
        open(1);

        waitForReports();
        // The stale stored report stays on screen: 04/M01 gives 4°C.
        assertEquals("4°C", text(mAirport, R.id.metar_item_temperature));
    }

    @Test
    public void menuTogglesTheFavouriteAndShowsTheRawReports() throws Exception {
        open(1);
        waitForReports();
        DataManager data = DataManager.getInstance(mAirport);
        Menu menu = ((Toolbar) mAirport.findViewById(R.id.toolbar)).getMenu();

        // The same menu item toggles both ways; its icon tells the state, ic_fav_add when EPWA is
        // not a favourite.
        assertEquals(R.drawable.ic_fav_add, resource(menu.findItem(R.id.action_context_unfav).getIcon()));
        menu.performIdentifierAction(R.id.action_context_unfav, 0);
        // One press adds EPWA to the favourites and switches the icon to ic_fav.
        assertEquals("EPWA", data.getAllFavourites().get(0).getInfo().getICAO());
        assertEquals(R.drawable.ic_fav, resource(menu.findItem(R.id.action_context_unfav).getIcon()));
        menu.performIdentifierAction(R.id.action_context_unfav, 0);
        // A second press removes it and restores the add icon.
        assertTrue(data.getAllFavourites().isEmpty());
        assertEquals(R.drawable.ic_fav_add, resource(menu.findItem(R.id.action_context_unfav).getIcon()));

        menu.performIdentifierAction(R.id.action_raw, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Airport saved = data.getAirportById(1);
        // The raw dialog shows exactly the stored METAR and TAF strings.
        assertEquals(saved.getMetar().getRaw(), text(dialog, R.id.dialog_raw_metar));
        assertEquals(saved.getTaf().getRaw(), text(dialog, R.id.dialog_raw_taf));
    }

    @Test
    public void screenBuiltAgainAfterARotationShowsItsReports() throws Exception {
        Intent intent = new Intent(mMain, AirportActivity.class).putExtra("airportId", 32L);
        ActivityController<AirportActivity> controller =
                Robolectric.buildActivity(AirportActivity.class, intent).setup().visible();
        mAirport = controller.get();
        waitForReports();
        // The activity is rebuilt as after a rotation; the new instance must show its reports
        // without a new wait for the header.
        mAirport = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The TEMPO text is read from the rebuilt screen after the queued tasks have run.
        assertEquals("TEMPO 25022G32KT 3000 SHRA", text(mAirport, R.id.airport_weather_temporary_text).trim());
    }

    @Test
    public void metarHistoryShowsTheLastDayInTwoHourPages() throws Exception {
        open(1);
        Intent intent = clickMore(R.id.airport_weather_history_box);
        assertEquals(MetarHistoryActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<MetarHistoryActivity> controller =
                Robolectric.buildActivity(MetarHistoryActivity.class, intent).setup();
        MetarHistoryActivity history = controller.get();
        ViewPager pager = history.findViewById(R.id.pager);
        // The adapter is set only once the history has loaded.
        AppTestSupport.waitFor(() -> pager.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();

        // The downloading indicator is hidden once the pages are set.
        assertEquals(View.GONE, history.findViewById(R.id.metar_history_downloading).getVisibility());
        // Eleven pages of two hours each: titles from 2h to 2 + 2 × 10 = 22h.
        assertEquals(11, pager.getAdapter().getCount());
        // The stand-in moves the newest report to the last half past, so each page's report is
        // that many minutes older than its whole hours; titles round them.
        int late = (LocalTime.now(ZoneOffset.UTC).getMinute() + 30) % 60 < 30 ? 0 : 1;
        assertEquals((2 + late) + "h ago", pager.getAdapter().getPageTitle(0));
        assertEquals((22 + late) + "h ago", pager.getAdapter().getPageTitle(10));
        assertTrue(text(history, R.id.metar_history_raw).contains(" 25006KT 9999 FEW035 01/M03 Q1022"));

        // turned: the system builds the shown pages again, without the adapter
        controller.recreate();
        MetarHistoryActivity turned = controller.get();
        // The rebuilt activity sets its adapter again, and the shown page must reload its report.
        AppTestSupport.waitFor(() -> ((ViewPager) turned.findViewById(R.id.pager)).getAdapter() != null);
        assertTrue(text(turned, R.id.metar_history_raw).contains(" 25006KT 9999 FEW035 01/M03 Q1022"));
    }

    @Test
    public void notamsShowOneBoxEachWithDatesAndTheRawTextOnTap() throws Exception {
        open(1);
        Intent intent = clickMore(R.id.airport_notams_box);
        // The NOTAM screen is told the airport by its ICAO code.
        assertEquals("EPWA", intent.getStringExtra("airportICAO"));

        NotamsActivity notams = Robolectric.buildActivity(NotamsActivity.class, intent).setup().get();
        AppTestSupport.waitFor(() -> notams.findViewById(R.id.notams_downloading).getVisibility() == View.GONE);

        // The downloading row stays first in the container
        LinearLayout boxes = notams.findViewById(R.id.notams_container);
        // Four children: the downloading row at index 0 and three NOTAM boxes.
        assertEquals(4, boxes.getChildCount());
        View box = boxes.getChildAt(2);
        // Each box shows its validity range, then its text.
        assertEquals(Arrays.asList("2026/12/15 06:00 UTC - 2026/12/31 23:59 UTC",
                "RWY 15/33 CLSD DUE TO MAINT."), texts(box));
        // C) PERM: the begin alone
        assertEquals("2026/12/01 00:00 UTC", texts(boxes.getChildAt(1)).get(0));

        box.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Tapping a box shows its full raw NOTAM text in an alert dialog.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("A0421/26 NOTAMN\nQ) EPWW/QMRLC/"));
    }

    @Test
    public void moreOpensAirportInfoMapAndLinks() throws Exception {
        open(1);

        Intent infoIntent = clickMore(R.id.airport_info_box);
        AirportInfoActivity info =
                Robolectric.buildActivity(AirportInfoActivity.class, infoIntent).setup().get();
        // Coordinates are truncated to degrees, minutes and seconds: 52.1657 gives 52°, 0.1657 ×
        // 60 = 9.94 so 9', 0.94 × 60 = 56.5 so 56''.
        assertEquals(Arrays.asList("Warsaw Chopin Airport", "EPWA / WAW", "Warsaw", "Poland",
                        "52°9'56''N 20°58'1''E", "major airport", "TWR 118.300", "110m"),
                Arrays.asList(text(info, R.id.airport_info_name), text(info, R.id.airport_info_icaoiata),
                        text(info, R.id.airport_info_city), text(info, R.id.airport_info_country),
                        text(info, R.id.airport_info_position), text(info, R.id.airport_info_type),
                        text(info, R.id.airport_info_frequency), text(info, R.id.airport_info_elevation)));

        // The map asks for the location permission first, then shows one pin at zoom 6
        Intent mapIntent = clickMore(R.id.airport_map_box);
        MapActivity map = Robolectric.buildActivity(MapActivity.class, mapIntent).setup().get();
        // The map screen asks for fine location before showing the map.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(map).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(map.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is delivered by calling the result callback directly, with request code 0.
        map.onRequestPermissionsResult(0, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // A one-element array lets the callback hand the map out of the lambda.
        GoogleMap[] googleMap = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.airport_map))
                .getMapAsync(ready -> googleMap[0] = ready);
        // Running the main looper delivers the getMapAsync callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, googleMap[0].getMarkers().size());
        Marker pin = googleMap[0].getMarkers().get(0);
        assertEquals("EPWA / WAW", pin.getTitle());
        assertEquals(52.1657, pin.getPosition().latitude, 1e-6);
        assertEquals(20.9671, pin.getPosition().longitude, 1e-6);
        // The camera is at zoom 6 and centred on the single pin.
        assertEquals(6, googleMap[0].getCameraPosition().zoom, 0);
        assertEquals(pin.getPosition().latitude, googleMap[0].getCameraPosition().target.latitude, 0);

        Intent arrivals = clickMore(R.id.airport_arrivals_box);
        assertEquals(Intent.ACTION_VIEW, arrivals.getAction());
        assertTrue(arrivals.getDataString().contains("&airportCode=EPWA&"));
        // Arrivals and departures differ only in the query type: 0 for arrivals, 1 for departures.
        assertTrue(arrivals.getDataString().endsWith("&airportQueryType=0"));
        assertTrue(clickMore(R.id.airport_departures_box).getDataString().endsWith("&airportQueryType=1"));
        assertEquals("http://www.lotnisko-chopina.pl", clickMore(R.id.airport_webpage_box).getDataString());
        // The web page and encyclopedia boxes open view intents for the airport's stored links.
        assertEquals("http://en.wikipedia.org/wiki/Warsaw_Chopin_Airport",
                clickMore(R.id.airport_wikipedia_box).getDataString());
    }

    @Test
    public void unknownStationShowsMissingReportsAndItsScreensGiveUp() throws Exception {
        // EPMO is a station the test server has no reports for.
        open(2);

        assertEquals("N/A", text(mAirport, R.id.metar_item_flight_rule));
        // The weather page shows only the missing-METAR text.
        assertEquals(Arrays.asList("No METAR available"),
                texts(mAirport.findViewById(R.id.airport_weather_container)));
        page(AirportPagerAdapter.INDEX_CLOUDS);
        assertEquals(mAirport.getString(R.string.clouds_no_information),
                text(mAirport, R.id.clouds_empty_text));
        page(AirportPagerAdapter.INDEX_FORECAST);
        assertEquals(Arrays.asList("No forecast available"),
                texts(mAirport.findViewById(R.id.forecast_container)));

        ((Toolbar) mAirport.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_raw, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String unavailable = mAirport.getString(R.string.dialog_text_unavailable);
        // The raw dialog shows the unavailable text for both reports.
        assertEquals(unavailable, text(dialog, R.id.dialog_raw_metar));
        assertEquals(unavailable, text(dialog, R.id.dialog_raw_taf));

        MetarHistoryActivity history = Robolectric.buildActivity(MetarHistoryActivity.class,
                clickMore(R.id.airport_weather_history_box)).setup().get();
        // The history screen finishes itself when it finds no reports, after a toast.
        AppTestSupport.waitFor(history::isFinishing);
        assertEquals(mAirport.getString(R.string.any_metar_history), ShadowToast.getTextOfLatestToast());

        NotamsActivity notams = Robolectric.buildActivity(NotamsActivity.class,
                clickMore(R.id.airport_notams_box)).setup().get();
        // The NOTAM screen gives up the same way when there are none.
        AppTestSupport.waitFor(notams::isFinishing);
        assertEquals(mAirport.getString(R.string.any_notam), ShadowToast.getTextOfLatestToast());
    }
}
