/*
 * Feeds ParserXml hand-built XML replies and checks the METAR and TAF lists and the single reports
 * it returns. The reply helper wraps the given data element in a response envelope, and report
 * builds one report element holding raw text, station and time. Several tests read more than one
 * result from the same parser, so a parser has to answer repeated calls on one reply.
 */
package valdaria.android.metar.utils.parsers;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

import valdaria.android.metar.model.metar.Metar;
import valdaria.android.metar.utils.exceptions.MetarNotFoundException;
import valdaria.android.metar.utils.exceptions.TafNotFoundException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * Reads replies in the data server's XML format.
 */
public class ParserXmlTest {
    private static final String EPWA = "EPWA 171230Z 24008KT CAVOK 12/03 Q1021";
    private static final String KJFK = "KJFK 171251Z 04012G20KT 1 1/2SM BR OVC007 08/07 A2992";
    private static final String TAF = "TAF EPWA 171100Z 1712/1818 24010KT 9999 SCT025";

    private static ParserXml reply(String data) throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response version=\"1.2\">"
                + "<request_index>1</request_index><data_source name=\"metars\"/><errors/>"
                + "<warnings/><time_taken_ms>4</time_taken_ms>" + data + "</response>";
        // The bytes are encoded as UTF-8 to match the encoding named in the XML declaration.
        return new ParserXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static String report(String tag, String raw, String icao) {
        return "<" + tag + "><raw_text>" + raw + "</raw_text><station_id>" + icao
                + "</station_id><observation_time>2025-12-17T12:30:00Z</observation_time></"
                + tag + ">";
    }

    @Test
    public void repliesGiveEachStationsReport() throws Exception {
        ParserXml metars = reply("<data num_results=\"2\">" + report("METAR", EPWA, "EPWA")
                + report("METAR", KJFK, "KJFK") + "</data>");
        // Reports come back in document order, so the second one is KJFK.
        LinkedList<Metar> list = metars.parseMetars();
        assertEquals(2, list.size());
        assertEquals("KJFK", list.get(1).getICAO());
        assertEquals(KJFK, list.get(1).getRaw());
        // The single-report call on the same parser gives the first report of the reply, here
        // EPWA.
        assertEquals(EPWA, metars.parseMetar().getRaw());

        ParserXml tafs = reply("<data num_results=\"1\">" + report("TAF", TAF, "EPWA") + "</data>");
        assertEquals(TAF, tafs.parseTafs().get(0).getRaw());
        assertEquals("EPWA", tafs.parseTaf().getICAO());
    }

    @Test
    public void replyWithoutReportsIsNotFound() throws Exception {
        // With a data element holding no reports, the list call gives an empty list, while each
        // single-report call throws the not-found exception for its kind of report.
        ParserXml empty = reply("<data num_results=\"0\"/>");
        assertTrue(empty.parseMetars().isEmpty());
        assertThrows(MetarNotFoundException.class, empty::parseMetar);
        assertThrows(TafNotFoundException.class, empty::parseTaf);
    }
}
