/*
 * Calls the app's downloaders (BasicDownloader, UpdateDownloader, Downloader) and parsers against
 * a DataServer that AppTestSupport starts once for the class and stops after it. The tests check
 * the reports, NOTAMs and airport data that come back from the sample files. The server moves
 * every report time so that the newest falls within the last hour, which lets the time filters of
 * the downloads work on any day. The update sources are checked by passing their text to
 * UpdateUtils and ParserHtml.
 */
package valdaria.android.metar.utils.network;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valdaria.android.metar.model.Airport;
import valdaria.android.metar.model.AirportInfo;
import valdaria.android.metar.model.Notam;
import valdaria.android.metar.model.metar.Metar;
import valdaria.android.metar.model.taf.Taf;
import valdaria.android.metar.AppTestSupport;
import valdaria.android.metar.stub.DataServer;
import valdaria.android.metar.utils.UpdateUtils;
import valdaria.android.metar.utils.enums.AirportType;
import valdaria.android.metar.utils.exceptions.MetarNotFoundException;
import valdaria.android.metar.utils.exceptions.NotamNotFoundException;
import valdaria.android.metar.utils.exceptions.TafNotFoundException;
import valdaria.android.metar.utils.parsers.ParserCsv;
import valdaria.android.metar.utils.parsers.ParserHtml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * Each download of the app through its own code, against the data server stand-in and its sample
 * data (stubs/server/data).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * Shared by every test: it is set before the first test and stopped after the last.
     */
    private static DataServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(sServer);
    }

    /**
     * Builds an Airport with only its ICAO code set, the only field these tests fill.
     */
    private static Airport airport(String icao) {
        Airport airport = new Airport();
        airport.getInfo().setICAO(icao);
        return airport;
    }

    private static ArrayList<Airport> airports(String... icaos) {
        ArrayList<Airport> airports = new ArrayList<>();
        for (String icao : icaos) {
            airports.add(airport(icao));
        }
        return airports;
    }

    /**
     * A map with a single EPSY entry, which the update fillers complete and the tests read back by
     * that key.
     */
    private static HashMap<String, AirportInfo> newAirport() {
        HashMap<String, AirportInfo> airports = new HashMap<>();
        airports.put("EPSY", new AirportInfo("EPSY"));
        return airports;
    }

    @Test
    public void getMetarGivesNewestReport() throws Exception {
        // contains() is used because the server shifts the day-and-time group at the start of the
        // report on every run.
        Metar metar = BasicDownloader.getMetar(airport("EPWA"));
        assertEquals("EPWA", metar.getICAO());
        assertTrue(metar.getRaw().contains(" 27008KT CAVOK 03/M02 Q1021 NOSIG"));
    }

    @Test
    public void getMetarsGivesOnePerStation() throws Exception {
        // One request for three stations gives three reports, one per station, even though EPWA
        // has many reports in the data.
        LinkedList<Metar> metars = BasicDownloader.getMetars(airports("EPWA", "EPKK", "KJFK"));
        HashSet<String> stations = new HashSet<>();
        for (Metar metar : metars) {
            stations.add(metar.getICAO());
        }
        assertEquals(3, metars.size());
        assertEquals(new HashSet<>(Arrays.asList("EPWA", "EPKK", "KJFK")), stations);
    }

    /**
     * The history window is measured back from now, and the newest report is shifted into the last
     * hour, so the oldest report, 25.5 hours older, falls outside and 13 remain.
     */
    @Test
    public void getMetarHistoryGivesLastDay() throws Exception {
        // 14 EPWA reports in the sample data, the oldest 25.5 hours before the newest
        assertEquals(13, BasicDownloader.getMetarHistory(airport("EPWA")).size());
    }

    @Test
    public void getTafGivesNewestForecast() throws Exception {
        Taf taf = BasicDownloader.getTaf(airport("EPWA"));
        // The returned forecast is an amended one, so its raw text begins with TAF AMD and not
        // just TAF.
        assertTrue(taf.getRaw().startsWith("TAF AMD EPWA "));
    }

    @Test
    public void getTafsGivesOnePerStation() throws Exception {
        assertEquals(3, BasicDownloader.getTafs(airports("EPWA", "EDDF", "KJFK")).size());
    }

    @Test
    public void getNotamsGivesStationNotams() throws Exception {
        ArrayList<Notam> notams = BasicDownloader.getNotams(airport("EPWA"));
        assertEquals(3, notams.size());
        // NOTAMs are served as written, without the time shift, so the fixed B) and C) times of
        // the second one can be asserted together with its line breaks.
        assertTrue(notams.get(1).getRaw().contains("\nA) EPWA B) 2612150600 C) 2612312359\n"));
    }

    @Test
    public void unknownStationIsNotFound() {
        // For ZZZZ the server answers with zero results or with a page holding no NOTAMs, not with
        // an error status, and each download turns that into its own not-found exception.
        assertThrows(MetarNotFoundException.class, () -> BasicDownloader.getMetar("ZZZZ"));
        assertThrows(MetarNotFoundException.class, () -> BasicDownloader.getMetars(airports("ZZZZ")));
        assertThrows(MetarNotFoundException.class, () -> BasicDownloader.getMetarHistory(airport("ZZZZ")));
        assertThrows(TafNotFoundException.class, () -> BasicDownloader.getTaf(airport("ZZZZ")));
        assertThrows(TafNotFoundException.class, () -> BasicDownloader.getTafs(airports("ZZZZ")));
        assertThrows(NotamNotFoundException.class, () -> BasicDownloader.getNotams(airport("ZZZZ")));
    }

    /**
     * String.format fills EPSY into the FlightStats address, and parseNotams on that page has to
     * return an empty list instead of failing.
     */
    @Test
    public void pageWithoutNotamResultsGivesNoNotams() throws Exception {
        // The FlightStats page has no results container, as an error page would
        assertTrue(new ParserHtml(String.format(Downloader.upFlightStats, "EPSY")).parseNotams()
                .isEmpty());
    }

    @Test
    public void aviationCsvListsStations() {
        // The csv holds one row per station, its newest METAR, so the count is the number of
        // sample stations that have a METAR.
        List<String> icaos = new ParserCsv(UpdateDownloader.getAviationCsv()).getIcaoList();
        assertEquals(11, icaos.size());
        assertTrue(icaos.contains("EPSY"));
    }

    @Test
    public void stationsTxtFillsInfo() {
        HashMap<String, AirportInfo> airports = newAirport();
        UpdateUtils.fillInfoFromStationsTxt(airports, UpdateDownloader.getStationsTxt());
        assertEquals("SZY", airports.get("EPSY").getIATA());
        // stations.txt gives the latitude in degrees and minutes, 53 29N, which is read as 53 +
        // 29/60, about 53.4833 degrees.
        assertEquals(53 + 29 / 60.0, airports.get("EPSY").getLatitude(), 1e-9);
        // The elevation is kept as the fixed-width column text, so a three-digit value keeps its
        // leading space.
        assertEquals(" 141", airports.get("EPSY").getElevation());
    }

    @Test
    public void stationsTxtBackupIsTheSameList() {
        // The server answers both station-list addresses from the same list, so the backup source
        // has to read identically.
        assertEquals(UpdateDownloader.getStationsTxt(), UpdateDownloader.getStationsTxtBackup());
    }

    @Test
    public void flugzeugInfoFillsInfo() {
        HashMap<String, AirportInfo> airports = newAirport();
        // City and country are taken from the Location and Country columns of the table row whose
        // ICAO matches.
        UpdateUtils.fillInfoFromFlugZeug(airports, UpdateDownloader.getFlugzeugInfo());
        assertEquals("Szymany", airports.get("EPSY").getCity());
        assertEquals("Poland", airports.get("EPSY").getCountry());
    }

    @Test
    public void ourAirportsPageFillsInfo() throws Exception {
        AirportInfo info = new AirportInfo("EPSY");
        // The type and frequencies are read from the pilot page; each frequency entry ends with a
        // newline.
        new ParserHtml(String.format(Downloader.upOurAirports, "EPSY")).parseFromOurAirports(info);
        assertEquals(AirportType.REGIONAL, info.getType());
        assertEquals("TWR 119.250 MHz\n", info.getFrequency());
    }

    @Test
    public void flightStatsPageGivesWebpage() throws Exception {
        AirportInfo info = new AirportInfo("EPSY");
        // The webpage is taken from the airport link on the details page.
        new ParserHtml(String.format(Downloader.upFlightStats, "EPSY"), true).parseFromFlightStats(info);
        assertEquals("http://mazuryairport.pl/", info.getWebpage());
    }

    @Test
    public void cutOffReplyGivesNoContent() {
        // The stream yields one line and then fails, as a dropped connection would.
        InputStream cutOff = new SequenceInputStream(new ByteArrayInputStream("EPSY\n".getBytes()),
                new InputStream() {
                    @Override
                    public int read() throws IOException {
                        throw new IOException("Connection reset");
                    }
                });
        // A reply that breaks off partway gives null, not the text read up to that point.
        assertNull(Downloader.getContent(cutOff));
    }
}
