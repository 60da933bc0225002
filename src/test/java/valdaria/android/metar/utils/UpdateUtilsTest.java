/*
 * Runs the airport update steps in order. ParserCsv pulls station ICAOs from a CSV METAR reply,
 * getAddedAirports keeps those not already cached, fillInfoFromStationsTxt fills them from a
 * fixed-column stations listing, and fillInfoFromFlugZeug fills what remains from an HTML table.
 * One map of added airports is passed to every fill step and changed in place, so each step sees
 * what the earlier ones wrote.
 */
package valdaria.android.metar.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import valdaria.android.metar.model.AirportInfo;
import valdaria.android.metar.utils.parsers.ParserCsv;

import static org.junit.Assert.assertEquals;

/**
 * Runs the airport update steps in the order the update screen does, on replies in the servers'
 * formats.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateUtilsTest {

    /**
     * A stations.txt line: state 0-1, name 3-18, ICAO 20-23, IATA 26-28, latitude 39-44,
     * longitude 47-53, elevation 55-58.
     */
    private static String station(String name, String icao, String iata, String latitude,
                                  String longitude, String elevation) {
        // The padding widths place each value in its column: the name is padded to 16 characters,
        // ICAO to 4 and IATA to 3, latitude is right-aligned in 6 ("50 05N" fills it exactly) and
        // longitude in 7.
        return String.format("PL %-16s %-4s  %-3s   12566  %6s  %7s %4s   X     T          6 PL\n",
                name, icao, iata, latitude, longitude, elevation);
    }

    /**
     * Builds one row with one left-aligned cell per argument, the shape the fill step reads.
     */
    private static String row(String... cells) {
        StringBuilder row = new StringBuilder("<tr bgcolor='#FFFFFF'>");
        for (String cell : cells)
            row.append("<td style='text-align:left'>").append(cell).append("</td>");
        return row.append("</tr>\n").toString();
    }

    @Test
    public void newStationsAreTakenFromTheCacheAndFilledFromStationsAndFlugzeug() {
        // The reply has five preamble lines, one header line and three data rows.
        String csv = "No errors\nNo warnings\n12 ms\ndata source=metars\n3 results\n"
                + "raw_text,station_id,observation_time,latitude,longitude,corrected,auto,metar_type\n"
                + "EPWA 171230Z 24008KT CAVOK 12/03 Q1021,EPWA,2025-12-17T12:30:00Z,52.17,20.97,,,METAR\n"
                + "EPKK 171230Z 22005KT 9999 FEW030 08/01 Q1020,EPKK,2025-12-17T12:30:00Z,50.08,19.8,,,METAR\n"
                + "KJFK 171251Z 04012KT 10SM OVC007 08/07 A2992,KJFK,2025-12-17T12:51:00Z,40.64,-73.76,,TRUE,METAR\n";
        // The header's "auto" column is no station.
        ArrayList<String> newIcaos = new ParserCsv(csv).getIcaoList();
        assertEquals(Arrays.asList("EPWA", "EPKK", "KJFK"), newIcaos);

        // EPWA is already cached and EGLL is not in the reply, so only EPKK and KJFK are new.
        HashMap<String, AirportInfo> added = UpdateUtils.getAddedAirports(
                new ArrayList<>(Arrays.asList("EPWA", "EGLL")), newIcaos);
        assertEquals(new HashSet<>(Arrays.asList("EPKK", "KJFK")), added.keySet());

        // The comment line names EPKK too but does not fit the columns, so it is skipped.
        String stations = "!   CD = 2 letter state (province) abbreviation\n"
                + "POLAND             17-DEC-25\n"
                + "! EPKK moved its stations line below; this one does not fit the columns\n"
                + station("KRAKOW/BALICE", "EPKK", "KRK", "50 05N", "019 48E", "241")
                + station("WARSZAWA/OKECIE", "EPWA", "WAW", "52 10N", "020 58E", "107");
        UpdateUtils.fillInfoFromStationsTxt(added, stations);
        AirportInfo krakow = added.get("EPKK");
        assertEquals("KRAKOW/BALICE", krakow.getName().trim());
        assertEquals("KRK", krakow.getIATA());
        // Degrees and minutes become decimal degrees: "50 05N" is 50 + 5/60 ≈ 50.083 and "019 48E"
        // is 19 + 48/60 = 19.8.
        assertEquals(50 + 5 / 60.0, krakow.getLatitude(), 1e-9);
        assertEquals(19 + 48 / 60.0, krakow.getLongitude(), 1e-9);
        // Name and elevation keep their column padding, hence trim.
        assertEquals("241", krakow.getElevation().trim());
        // KJFK has no stations line, so its name stays "N/A" until the next step fills it.
        assertEquals("N/A", added.get("KJFK").getName());

        String flugzeug = "<table><tr bgcolor='#C0C0C0'><th>IATA</th><th>ICAO</th><th>City</th>"
                + "<th>Airport</th><th>Country</th></tr>\n"
                + row("JFK", "KJFK", "New York", "John F Kennedy International", "USA")
                + row("LHR", "EGLL", "London", "Heathrow", "United Kingdom") + "</table>";
        // Only airports already in the map are filled. The EGLL row adds nothing, so the map still
        // holds two entries.
        UpdateUtils.fillInfoFromFlugZeug(added, flugzeug);
        AirportInfo kennedy = added.get("KJFK");
        assertEquals("JFK", kennedy.getIATA());
        assertEquals("New York", kennedy.getCity());
        assertEquals("John F Kennedy International", kennedy.getName());
        assertEquals("USA", kennedy.getCountry());
        assertEquals(2, added.size());
    }
}
