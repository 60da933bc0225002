/*
 * Runs raw TAF strings through TafInterpreter.process(), which splits them into Forecast parts,
 * and for the flight-rule checks then through FlightRuleInterpreter.processForecast() on each
 * part, asserting the decoded periods, wind, visibility, clouds, weather, temperatures and
 * categories. Robolectric supplies the application Context both interpreters take. Wind speeds and
 * cloud heights come back in metres per second and metres, so the expected values are built from
 * knots and feet with the two factors below.
 */
package valdaria.android.metar.utils.interpretes;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

import valdaria.android.metar.model.metar.WeatherType;
import valdaria.android.metar.model.taf.Forecast;
import valdaria.android.metar.model.taf.Taf;
import valdaria.android.metar.utils.enums.CloudCover;
import valdaria.android.metar.utils.enums.FlightRule;
import valdaria.android.metar.utils.enums.ForecastType;
import valdaria.android.metar.utils.enums.PhenomenonDescription;
import valdaria.android.metar.utils.enums.PhenomenonIntensity;
import valdaria.android.metar.utils.enums.PhenomenonType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Decodes a TAF into its parts as the airport screen does, with the default units.
 */
@RunWith(RobolectricTestRunner.class)
public class TafInterpreterTest {
    /**
     * Metres per second in one knot; 10 kt is expected as 10 × 0.51444 = 5.1444 m/s.
     */
    private static final double KT = 0.51444;
    /**
     * Metres in one foot; SCT025, 2500 ft, is expected as 2500 × 0.3048 = 762 m.
     */
    private static final double FT = 0.3048;

    @Test
    public void tafSplitsIntoMainBecomingAndTemporaryParts() {
        Context context = RuntimeEnvironment.getApplication();
        // BECMG and TEMPO each open a new part, so this string yields the main forecast plus two
        // change parts, in text order.
        Taf taf = new TafInterpreter(context, new Taf("EPWA", "TAF EPWA 171100Z 1712/1818 "
                + "24010KT 9999 SCT025 TX12/1713Z TN02/1805Z BECMG 1714/1716 30015G25KT "
                + "TEMPO 1716/1720 4000 -SHRA BKN012")).process();
        List<Forecast> parts = taf.getForecasts();
        // Flight rules are set by this pass, not by process(), so it has to run before
        // getFlightRule is asserted.
        for (Forecast forecast : parts)
            new FlightRuleInterpreter(context, forecast).processForecast();
        assertEquals(3, parts.size());

        Forecast main = parts.get(0);
        assertEquals(ForecastType.STANDARD, main.getType());
        // The period group 1712/1818 decodes as day 17 12:00 to day 18 18:00.
        assertEquals(17, main.getPeriodStart().get(Calendar.DAY_OF_MONTH));
        assertEquals(12, main.getPeriodStart().get(Calendar.HOUR_OF_DAY));
        assertEquals(18, main.getPeriodEnd().get(Calendar.DAY_OF_MONTH));
        assertEquals(18, main.getPeriodEnd().get(Calendar.HOUR_OF_DAY));
        assertEquals(240, main.getWind().getDirection());
        assertEquals(10 * KT, main.getWind().getValue(), 0.001);
        assertEquals(9999, main.getVisibility().getValue(), 0.001);
        assertEquals(CloudCover.SCT, main.getClouds().get(0).getCover());
        assertEquals(2500 * FT, main.getClouds().get(0).getHeight(), 0.001);
        // The TX and TN groups set both the occurrence flag and the value, and they land on the
        // main part that holds them.
        assertTrue(main.isMaxTemperatureOccurrence());
        assertEquals(12, main.getMaxTemperature().getValue(), 0.001);
        assertTrue(main.isMinTemperatureOccurrence());
        assertEquals(2, main.getMinTemperature().getValue(), 0.001);
        assertEquals(FlightRule.VFR, main.getFlightRule());

        Forecast becoming = parts.get(1);
        assertEquals(ForecastType.BECOMING, becoming.getType());
        // The raw text of a change part starts at its own keyword, followed by its period group.
        assertTrue(becoming.getRaw().startsWith("BECMG 1714/1716"));
        assertEquals(300, becoming.getWind().getDirection());
        assertEquals(15 * KT, becoming.getWind().getValue(), 0.001);
        // 30015G25KT reads as 300 degrees, 15 kt mean and 25 kt gust; the G group clears the
        // no-gust flag.
        assertFalse(becoming.getWind().isNoGusts());
        assertEquals(25 * KT, becoming.getWind().getGust().getValue(), 0.001);

        Forecast temporary = parts.get(2);
        assertEquals(ForecastType.TEMPORARY, temporary.getType());
        assertEquals(4000, temporary.getVisibility().getValue(), 0.001);
        // -SHRA decodes to one phenomenon: the minus gives light intensity, SH the description, RA
        // the type.
        WeatherType shower = temporary.getPhenomenons().get(0);
        assertEquals(PhenomenonIntensity.LIGHT, shower.getIntensity());
        assertEquals(PhenomenonDescription.SH, shower.getDescription());
        assertEquals(PhenomenonType.RA, shower.getType());
        assertEquals(CloudCover.BKN, temporary.getClouds().get(0).getCover());
        assertEquals(1200 * FT, temporary.getClouds().get(0).getHeight(), 0.001);
        // 4000 m visibility with a broken layer at 1200 ft gives IFR here, against VFR for the
        // main part's 9999 m and scattered 2500 ft.
        assertEquals(FlightRule.IFR, temporary.getFlightRule());
    }

    @Test
    public void maximumAndMinimumKeepTheirOwnDates() {
        Forecast main = new TafInterpreter(RuntimeEnvironment.getApplication(), new Taf("EPWA",
                "TAF EPWA 151100Z 1512/1612 24010KT 9999 SCT025 TX25/1514Z TN12/1605Z")).process()
                .getForecasts().get(0);

        // Each date comes from its own group, TX25/1514Z giving day 15 14:00 and TN12/1605Z day 16
        // 05:00, and not from the validity period.
        assertEquals(15, main.getMaxTemperatureDate().get(Calendar.DAY_OF_MONTH));
        assertEquals(14, main.getMaxTemperatureDate().get(Calendar.HOUR_OF_DAY));
        assertEquals(16, main.getMinTemperatureDate().get(Calendar.DAY_OF_MONTH));
        assertEquals(5, main.getMinTemperatureDate().get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void partsAfterALineBreakAreSplitToo() {
        // Here the BECMG keyword follows a newline instead of a space, and it must still start a
        // new part.
        List<Forecast> parts = new TafInterpreter(RuntimeEnvironment.getApplication(),
                new Taf("EPWA", "TAF EPWA 171100Z 1712/1818 24010KT 9999 SCT025\n"
                + "BECMG 1714/1716 30015G25KT")).process().getForecasts();

        assertEquals(2, parts.size());
        assertEquals(ForecastType.BECOMING, parts.get(1).getType());
    }

    @Test
    public void periodOverTheMonthsEndEndsInTheNextMonthWithItsTurbulence() {
        // The period runs from day 28 to day 01, so day 01 and the groups dated on it have to be
        // placed in the following month.
        List<Forecast> parts = new TafInterpreter(RuntimeEnvironment.getApplication(), new Taf("EPWA",
                "TAF EPWA 281100Z 2812/0112 24010KT 9999 SCT025 520304 TX05/0112Z TN00/2906Z "
                + "BECMG 0103/0106 BKN020 FM010600 30005KT 9999 FEW030")).process().getForecasts();
        Forecast main = parts.get(0);

        // If day 01 were read in the month of the start, the end would fall before the start.
        assertTrue(main.getPeriodEnd().after(main.getPeriodStart()));
        assertEquals(1, main.getPeriodEnd().get(Calendar.DAY_OF_MONTH));
        // the later days of the period lie in the next month too
        assertTrue(main.getMaxTemperatureDate().after(main.getPeriodStart()));
        assertTrue(main.getMinTemperatureDate().after(main.getPeriodStart()));
        // The BECMG and FM parts are dated on day 01, so they too must come after the main start.
        assertTrue(parts.get(1).getPeriodStart().after(main.getPeriodStart()));
        assertTrue(parts.get(2).getPeriodStart().after(parts.get(1).getPeriodEnd()));
        // The six-digit group after the clouds is read as a turbulence entry, and its intensity
        // text is checked here.
        assertEquals("Occasional moderate turbulence in clear air",
                main.getTurbulences().get(0).getIntensity().getString());
    }

    @Test
    public void forecastCategoryComesFromTheLowestCeilingOrTheCeilingAlone() {
        Context context = RuntimeEnvironment.getApplication();
        // Four parts result: the main forecast, one BECMG and two TEMPO.
        List<Forecast> parts = new TafInterpreter(context, new Taf("EPWA", "TAF EPWA 171100Z "
                + "1712/1818 24010KT 6000 FEW020 BECMG 1714/1716 9999 BKN004 OVC020 "
                + "TEMPO 1716/1720 BKN040 TEMPO 1720/1723 BKN020")).process().getForecasts();
        for (Forecast forecast : parts)
            new FlightRuleInterpreter(context, forecast).processForecast();

        // A FEW layer is no ceiling, so 6000 m alone makes it marginal
        assertEquals(FlightRule.MVFR, parts.get(0).getFlightRule());
        // BKN004 is the lowest ceiling of the BECMG part, so neither the 9999 m visibility nor the
        // OVC020 layer lifts it above LIFR.
        assertEquals(FlightRule.LIFR, parts.get(1).getFlightRule());
        // No visibility group: the ceiling alone decides
        assertEquals(FlightRule.VFR, parts.get(2).getFlightRule());
        // A broken layer at 2000 ft with no visibility group gives MVFR, where BKN040 gave VFR.
        assertEquals(FlightRule.MVFR, parts.get(3).getFlightRule());
    }
}
