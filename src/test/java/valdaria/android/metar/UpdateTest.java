/*
 * Exercises the update screen opened from the main screen's menu against the local server held by
 * mServer, checking what a run saves and what the screen shows. openUpdate, run and find are the
 * shared steps: run presses the button and polls the status text, and find reads a saved airport
 * with all its fields. Some tests change the server's answer for one path through serve, which
 * reaches the private HttpServer inside DataServer by reflection and adds a context there. Latches
 * inside those handlers hold a download open until the test has pressed cancel, left the screen or
 * started another run.
 */
package valdaria.android.metar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dd.CircularProgressButton;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import valdaria.android.metar.database.DataManager;
import valdaria.android.metar.model.Airport;
import valdaria.android.metar.model.AirportInfo;
import valdaria.android.metar.stub.DataServer;
import valdaria.android.metar.utils.enums.AirportType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Updating the airport list from the main screen's menu, against the stand-in, which knows EPSY
 * while the database asset does not.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * A new rule for each test, so any handlers that serve adds go onto that test's server.
     */
    @Rule
    public final AppTestSupport.ServerRule mServer = new AppTestSupport.ServerRule();



    /** The update screen as the main screen's menu opens it. */
    private UpdateActivity openUpdate() throws Exception {
        // Robolectric only records the intent from the menu item, so the update screen is built
        // from it by hand.
        MainActivity main = AppTestSupport.startApp();
        shadowOf(main).clickMenuItem(R.id.action_update);
        return Robolectric.buildActivity(UpdateActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().visible().get();
    }

    private static String text(UpdateActivity update, int id) {
        return ((TextView) update.findViewById(id)).getText().toString();
    }

    /** Presses the button and waits until the status starts with the given text. */
    private static void run(final UpdateActivity update, final String status) throws Exception {
        // The same button starts and cancels; matching on a prefix lets "Done" match a status that
        // goes on with a summary line.
        update.findViewById(R.id.update_btn).performClick();
        AppTestSupport.waitFor(() -> text(update, R.id.update_status).startsWith(status));
    }

    /** The airport search finds by ICAO, read in full. */
    private static AirportInfo find(String icao) {
        DataManager dataManager = DataManager.getInstance(RuntimeEnvironment.getApplication());
        // Requires exactly one hit, then loads that airport again by id to get every field.
        List<Airport> found = dataManager.getMatch("a", icao, 0);
        assertEquals(1, found.size());
        return dataManager.getAirportById(found.get(0).getId()).getInfo();
    }

    @Test
    public void updateSavesNewAirportsAndThenIsUpToDate() throws Exception {
        UpdateActivity update = openUpdate();
        run(update, "Done");
        // 1/1 means EPSY, which the server knows and the database asset lacks, was the only
        // airport to update; the list step and the four detail sources each get a tick.
        assertEquals("Done\n1/1 possible to update", text(update, R.id.update_status));
        assertEquals("✓ list of airports\n✓ details from AviationWeather.gov\n✓ details from FlugZeug.info\n"
                + "✓ details from OurAirports.com\n✓ details from FlightStats.com", text(update, R.id.done_items));
        // The bar ends at 200 after a full run.
        assertEquals(200, ((ProgressBar) update.findViewById(R.id.update_progress)).getProgress());
        assertEquals("Done", ((CircularProgressButton) update.findViewById(R.id.update_btn)).getText().toString());

        AirportInfo epsy = find("EPSY");
        assertEquals("Olsztyn-Mazury Airport", epsy.getName().trim());
        assertEquals("SZY", epsy.getIATA());
        assertEquals("Szymany", epsy.getCity());
        assertEquals("Poland", epsy.getCountry());
        assertEquals(53.4819, epsy.getLatitude(), 1e-6);
        assertEquals(20.9377, epsy.getLongitude(), 1e-6);
        assertEquals(AirportType.REGIONAL, epsy.getType());
        assertEquals("http://mazuryairport.pl/", epsy.getWebpage());
        assertEquals("141", epsy.getElevation().trim());

        // Everything the server lists is now known.
        run(update, "List of airports is up to date");
        assertEquals(1, DataManager.getInstance(update).getMatch("a", "EPSY", 0).size());
    }

    /** Adds a handler for one path to the stand-in, taking over from its own answers there. */
    private HttpServer serve(String path, HttpHandler handler) throws Exception {
        // DataServer keeps its HttpServer in the private field mServer; the JDK server routes each
        // request to the longest matching context path, so a new, more specific path takes over
        // from the server's own wider handler.
        Field field = DataServer.class.getDeclaredField("mServer");
        field.setAccessible(true);
        HttpServer server = (HttpServer) field.get(mServer.server);
        server.createContext(path, handler);
        return server;
    }

    /** The page under path answers 503 Service Unavailable. */
    private HttpServer unavailable(String path) throws Exception {
        return serve(path, exchange -> {
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
    }

    /** The FlightStats page answers, with nothing, only once the latch is counted down. */
    private void holdFlightStats(CountDownLatch until) throws Exception {
        serve("/www.flightstats.com/", exchange -> {
            try {
                // Waits at most 10 seconds, then answers anyway, so a missed countDown cannot hold
                // the server thread for good.
                until.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            // A 404 with no body, so the FlightStats details come back empty.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
    }

    @Test
    public void stationsListFallsBackToTheMirror() throws Exception {
        // The stations list answers 503, yet the run must still end in Done with the elevation
        // set.
        unavailable("/www.aviationweather.gov/static/adds/metars/stations.txt");
        UpdateActivity update = openUpdate();
        run(update, "Done");
        // Only stations.txt gives the elevation.
        assertEquals("141", find("EPSY").getElevation().trim());
    }

    @Test
    public void updateEndsWithoutFlugzeug() throws Exception {
        // Every page under the FlugZeug host fails, yet the run finishes and the IATA code still
        // arrives.
        unavailable("/www.flugzeuginfo.net/");
        UpdateActivity update = openUpdate();
        run(update, "Done");
        assertEquals("SZY", find("EPSY").getIATA());
    }

    @Test
    public void secondPressCancels() throws Exception {
        // The FlightStats page answers only after the second press.
        final CountDownLatch pressed = new CountDownLatch(1);
        holdFlightStats(pressed);
        UpdateActivity update = openUpdate();
        // The run is now waiting on the held FlightStats request; the second press cancels, and
        // only then is the request freed, so the run meets a cancel that is already in place.
        run(update, "Downloading details from FlightStats.com");
        update.findViewById(R.id.update_btn).performClick();
        pressed.countDown();
        AppTestSupport.runFor(50);
        // After a cancel the status gains Canceled, the bar goes back to 0, the button reads
        // Update again and EPSY is not saved.
        assertEquals("Downloading details from FlightStats.com\nCanceled", text(update, R.id.update_status));
        assertEquals(0, ((ProgressBar) update.findViewById(R.id.update_progress)).getProgress());
        assertEquals("Update", ((CircularProgressButton) update.findViewById(R.id.update_btn)).getText().toString());
        assertEquals(0, DataManager.getInstance(update).getMatch("a", "EPSY", 0).size());

        // The next press starts a new run.
        run(update, "Done");
    }

    @Test
    public void cancelledRunStaysStoppedWhenTheNextRunStarts() throws Exception {
        // The first FlightStats page answers once the next run has started, the later ones at the end.
        final CountDownLatch restarted = new CountDownLatch(1);
        final CountDownLatch end = new CountDownLatch(1);
        final AtomicInteger asked = new AtomicInteger();
        // The first request waits for restarted and every later one for end, so the cancelled
        // run's request is freed while the new run's requests stay held.
        serve("/www.flightstats.com/", exchange -> {
            try {
                (asked.getAndIncrement() == 0 ? restarted : end).await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        UpdateActivity update = openUpdate();
        run(update, "Downloading details from FlightStats.com");
        // Cancels, lets the main looper handle that, then presses again to start a new run while
        // the first run's request is still held.
        update.findViewById(R.id.update_btn).performClick();
        shadowOf(update.getMainLooper()).idle();
        update.findViewById(R.id.update_btn).performClick();
        // Freeing the first run's request must not let it finish: the status stays short of Done
        // and EPSY is not saved.
        restarted.countDown();
        AppTestSupport.runFor(50);
        assertFalse(text(update, R.id.update_status).startsWith("Done"));
        assertEquals(0, DataManager.getInstance(update).getMatch("a", "EPSY", 0).size());

        // Only once the new run's requests are freed does it reach Done and save EPSY.
        end.countDown();
        AppTestSupport.waitFor(() -> text(update, R.id.update_status).startsWith("Done"));
        assertEquals(1, DataManager.getInstance(update).getMatch("a", "EPSY", 0).size());
    }

    @Test
    public void failedRunShowsAnErrorAndTheNextPressStartsAgain() throws Exception {
        String list = "/www.aviationweather.gov/adds/dataserver_current/current/metars.cache.csv";
        // A 503 on the airport list fails the run at its first step; the status keeps that step's
        // line and adds the error under it.
        HttpServer server = unavailable(list);
        UpdateActivity update = openUpdate();
        run(update, "Downloading list of airports\nCould not update list of airports.");
        assertEquals(0, ((ProgressBar) update.findViewById(R.id.update_progress)).getProgress());
        assertEquals(0, DataManager.getInstance(update).getMatch("a", "EPSY", 0).size());

        // Removing the context gives the path back to the server's own answer, so the next press
        // succeeds.
        server.removeContext(list);
        run(update, "Done");
    }

    @Test
    public void connectionLostWhileAwayStopsTheRun() throws Exception {
        // The FlightStats page answers once the screen is back
        final CountDownLatch back = new CountDownLatch(1);
        holdFlightStats(back);
        MainActivity main = AppTestSupport.startApp();
        shadowOf(main).clickMenuItem(R.id.action_update);
        ActivityController<UpdateActivity> controller = Robolectric.buildActivity(UpdateActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible();
        UpdateActivity update = controller.get();
        run(update, "Downloading details from FlightStats.com");
        // The screen is paused while the run waits on FlightStats, the network goes away, and the
        // screen resumes before the held request is freed.
        controller.pause();
        // A null active network makes the ConnectivityManager shadow report no connection.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        controller.resume();
        back.countDown();
        AppTestSupport.runFor(50);
        // The run stopped: the no-internet view shows and EPSY is not saved.
        assertEquals(View.VISIBLE, update.findViewById(R.id.no_internet_view).getVisibility());
        assertEquals(0, DataManager.getInstance(update).getMatch("a", "EPSY", 0).size());
    }

    @Test
    public void offlineShowsNoInternet() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        // The network is gone before the update screen opens, and setup() alone shows the
        // no-internet view.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(main).clickMenuItem(R.id.action_update);
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, update.findViewById(R.id.no_internet_view).getVisibility());
    }
}
