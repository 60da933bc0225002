/*
 * Runs NotamInterpreter on raw NOTAM text and reads back the decoded Q line, A) location, B) and
 * C) dates, and E) text. One test fetches a NOTAM from a locally started server through
 * BasicDownloader. The others build the text inline to cover B) and C) sharing one line and an E)
 * field that continues onto a second line.
 */
package valdaria.android.metar.utils.interpreters;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import valdaria.android.metar.AppTestSupport;
import valdaria.android.metar.model.Airport;
import valdaria.android.metar.model.Notam;
import valdaria.android.metar.stub.DataServer;
import valdaria.android.metar.utils.network.BasicDownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Decodes NOTAMs in the ICAO line format as the NOTAMs screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class NotamInterpreterTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Formats in UTC so the result does not depend on the machine's time zone.
     */
    private static String utc(Calendar date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date.getTime());
    }

    @Test
    public void notamOfThePageIsDecodedLineByLine() throws Exception {
        // The server is stopped in finally, so a failing assertion does not leave it running for
        // later tests.
        DataServer server = AppTestSupport.startServer();
        try {
            // The stand-in's page holds each NOTAM in a pre, one field a line
            Airport airport = new Airport();
            airport.getInfo().setICAO("EPWA");
            // Takes the second NOTAM of the downloaded page.
            Notam raw = BasicDownloader.getNotams(airport).get(1);
            Notam notam = new NotamInterpreter(mContext, raw).process();

            assertEquals("EPWW/QMRLC/IV/NBO/A/000/999/5210N02058E005", notam.getFieldQ());
            assertEquals("EPWA", notam.getLocalization());
            // B) and C) are ten-digit yyMMddHHmm groups read as UTC.
            assertEquals("2026-12-15 06:00", utc(notam.getBeginDate()));
            assertEquals("2026-12-31 23:59", utc(notam.getEndDate()));
            assertFalse(notam.isEndDatePerm());
            assertEquals("RWY 15/33 CLSD DUE TO MAINT.", notam.getFieldE());
        } finally {
            AppTestSupport.stopServer(server);
        }
    }

    @Test
    public void beginAndEndOnALineOfTheirOwnAreBothRead() {
        Notam notam = new NotamInterpreter(mContext, new Notam("A0433/26 NOTAMN\n"
                + "Q) EPWW/QICAS/I/NBO/A/000/999/5210N02058E025\nA) EPWA\n"
                + "B) 2612170600 C) 2612312359\nE) ILS RWY 33 U/S.")).process();

        // Both groups sit on one line and each must still be read on its own.
        assertEquals("2026-12-17 06:00", utc(notam.getBeginDate()));
        assertEquals("2026-12-31 23:59", utc(notam.getEndDate()));
        assertFalse(notam.isEndDatePerm());
    }

    @Test
    public void fieldEOverTwoLinesKeepsTheSpaceBetweenThem() {
        Notam notam = new NotamInterpreter(mContext, new Notam("A0501/26 NOTAMN\n"
                + "A) LOWW B) 2612150700 C) 2612201500 EST\nE) AD CLSD FOR VFR\nTRAINING FLIGHTS.")).process();

        // The line break inside E) becomes a single space, so the words are neither joined nor
        // split across lines.
        assertEquals("AD CLSD FOR VFR TRAINING FLIGHTS.", notam.getFieldE());
    }
}
