/*
 * Checks DataManager against a fresh database in every test. forgetDataManager drops the
 * process-wide instance around each test, populated loads the bundled asset when a test needs real
 * airports, and airport builds in-memory airports with the given fields and a fixed country. The
 * tests cover filling from the asset only when the database is empty, paged search by field,
 * nearest airports by distance, favourites, the capped visited list, and https links surviving a
 * save.
 */
package valdaria.android.metar.database;

import android.content.Context;
import android.location.Location;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import valdaria.android.metar.AppTestSupport;
import valdaria.android.metar.model.Airport;
import valdaria.android.metar.model.AirportInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * The data manager is a process-wide instance; each test must get one on its own database.
     */
    @Before
    @After
    public void forgetDataManager() throws Exception {
        // Runs both before and after each test, so neither a leftover instance from another class
        // nor one from this test carries over.
        AppTestSupport.resetDataManager();
    }

    /**
     * Fills the database from the asset as the start screen does, then opens the data manager.
     */
    private DataManager populated() {
        // The asset is loaded before getInstance, so the manager opens an already filled database.
        new MetarDatabase(mContext).populateDatabseFromFile();
        return DataManager.getInstance(mContext);
    }

    private static Airport airport(String icao, String iata, String name, String city,
                                   double latitude, double longitude) {
        // Only the fields a test inspects are set; every airport gets the country "Testland",
        // which the country search relies on.
        Airport airport = new Airport();
        AirportInfo info = airport.getInfo();
        info.setICAO(icao);
        info.setIATA(iata);
        info.setName(name);
        info.setCity(city);
        info.setCountry("Testland");
        info.setLatitude(latitude);
        info.setLongitude(longitude);
        return airport;
    }

    private static String icao(Airport airport) {
        return airport.getInfo().getICAO();
    }

    @Test
    public void assetFillsOnlyAnEmptyDatabase() {
        DataManager dataManager = populated();
        assertEquals("WAW", dataManager.getAirportByICAO("EPWA").getInfo().getIATA());
        dataManager.saveAirport(airport("ZZAA", "ZAA", "Field", "Northon", 0, 0));
        int count = dataManager.getAllAirports().size();

        // A second load on a database that is not empty must leave the count unchanged and keep
        // the manually saved row.
        new MetarDatabase(mContext).populateDatabseFromFile();
        assertEquals(count, dataManager.getAllAirports().size());
        // getId > 0 shows ZZAA still has its stored row id.
        assertTrue(dataManager.getAirportByICAO("ZZAA").getId() > 0);
    }

    @Test
    public void searchMatchesTheChosenFieldsFiftyRowsAPage() {
        DataManager dataManager = populated();
        ArrayList<Airport> airports = new ArrayList<>();
        // ICAO codes run ZZ00–ZZ59, IATA Q00–Q59 and names "Field 00"–"Field 59"; the first thirty
        // are in Northon and the rest in Southon.
        for (int i = 0; i < 60; i++)
            airports.add(airport(String.format("ZZ%02d", i), String.format("Q%02d", i),
                    String.format("Field %02d", i), i < 30 ? "Northon" : "Southon", 0, 0));
        dataManager.insertManyAirports(airports);

        // ICAO or name (the default choice), 50 rows a page
        assertEquals(50, dataManager.getMatch("ae", "zz", 0).size());
        // The first argument picks the fields ("a" ICAO, "b" IATA, "c" city, "d" country, "e"
        // name) and the third is the page: 60 hits give 50 on page 0, 10 on page 1 and none on
        // page 2.
        assertEquals(10, dataManager.getMatch("ae", "zz", 1).size());
        assertEquals(0, dataManager.getMatch("ae", "zz", 2).size());
        // ICAO and IATA match from their start, city, country and name anywhere
        assertEquals(0, dataManager.getMatch("a", "z0", 0).size());
        assertEquals(10, dataManager.getMatch("b", "q1", 0).size());
        assertEquals(30, dataManager.getMatch("c", "orthon", 0).size());
        // All 60 share the country Testland, so page 1 holds the last 10, and "ield 1" matches
        // Field 10–19.
        assertEquals(10, dataManager.getMatch("d", "estlan", 1).size());
        assertEquals(10, dataManager.getMatch("e", "ield 1", 0).size());
    }

    @Test
    public void nearestAreTheTenClosestByDistance() {
        // No asset is loaded here, so only the YY airports exist.
        DataManager dataManager = DataManager.getInstance(mContext);
        ArrayList<Airport> airports = new ArrayList<>();
        // YY12 is the closest and YY01 the farthest; YY00 lies outside the 3 degree search box.
        for (int i = 1; i <= 12; i++)
            airports.add(airport(String.format("YY%02d", 13 - i), "", "", "", 10 + 0.2 * i, -150));
        // With i from 1 to 12, YY12 lies at 10.2° and YY01 at 12.4°; YY00 at 13.5° is 3.5° from
        // the search point.
        airports.add(airport("YY00", "", "", "", 13.5, -150));
        dataManager.insertManyAirports(airports);

        Location here = new Location("test");
        here.setLatitude(10);
        here.setLongitude(-150);
        ArrayList<Airport> nearest = dataManager.getNearestAirports(here, 10);
        // Of the twelve inside the box, only the ten closest come back, nearest first, so YY12
        // down to YY03.
        assertEquals(10, nearest.size());
        for (int i = 0; i < 10; i++)
            assertEquals(String.format("YY%02d", 12 - i), icao(nearest.get(i)));
        // 0.2 degree of latitude in metres
        assertEquals(22100, nearest.get(0).getDistance(), 300);
    }

    @Test
    public void favouritesAreSavedListedAndDeleted() {
        DataManager dataManager = populated();
        dataManager.saveAirport(airport("ZZAA", "ZAA", "Field", "Northon", 0, 0));
        Airport warsaw = dataManager.getAirportByICAO("EPWA");
        dataManager.saveFavourite(warsaw);
        dataManager.saveFavourite(dataManager.getAirportByICAO("ZZAA"));

        // Favourites come back in the order they were saved.
        List<Airport> favourites = dataManager.getAllFavourites();
        assertEquals(2, favourites.size());
        assertEquals("EPWA", icao(favourites.get(0)));
        assertEquals("ZZAA", icao(favourites.get(1)));
        assertTrue(dataManager.getAirportByICAO("EPWA").isFavourite());
        // getMatch also reports the favourite flag, not only getAirportByICAO.
        assertTrue(dataManager.getMatch("a", "epwa", 0).get(0).isFavourite());

        dataManager.deleteFavourite(warsaw);
        favourites = dataManager.getAllFavourites();
        assertEquals(1, favourites.size());
        assertEquals("ZZAA", icao(favourites.get(0)));
        assertFalse(dataManager.getAirportByICAO("EPWA").isFavourite());
    }

    @Test
    public void visitedKeepsTheFifteenNewestFirst() {
        DataManager dataManager = DataManager.getInstance(mContext);
        ArrayList<Airport> airports = new ArrayList<>();
        for (int i = 0; i < 17; i++)
            airports.add(airport(String.format("VV%02d", i), "", "", "", 0, 0));
        dataManager.insertManyAirports(airports);
        // Visiting VV00 to VV16 in order makes VV16 the newest. Only fifteen are kept, so VV00 and
        // VV01 drop out.
        for (int i = 0; i < 17; i++)
            dataManager.saveVisited(dataManager.getAirportByICAO(String.format("VV%02d", i)));
        // Visiting again moves it to the top without adding a row.
        dataManager.saveVisited(dataManager.getAirportByICAO("VV05"));

        List<Airport> visited = dataManager.getAllVisited();
        // After VV05 is visited again, the list is VV05, then VV16 down to VV02 without a second
        // VV05: 1 + 14 = 15 rows.
        assertEquals(15, visited.size());
        assertEquals("VV05", icao(visited.get(0)));
        assertEquals("VV16", icao(visited.get(1)));
        assertEquals("VV02", icao(visited.get(14)));
    }

    @Test
    public void secureLinksAreKept() {
        DataManager dataManager = DataManager.getInstance(mContext);
        Airport field = airport("ZZAB", "ZAB", "Field", "Northon", 0, 0);
        field.getInfo().setWebpage("https://field.example/");
        field.getInfo().setWikipedia("https://en.wikipedia.org/wiki/Field");
        dataManager.saveAirport(field);

        // Both links read back unchanged, including the https scheme.
        AirportInfo info = dataManager.getAirportByICAO("ZZAB").getInfo();
        assertEquals("https://field.example/", info.getWebpage());
        assertEquals("https://en.wikipedia.org/wiki/Field", info.getWikipedia());
    }
}
