/*
 * Feeds METAR strings to MetarInterpreter, which fills the Metar's fields in place, and then to
 * FlightRuleInterpreter, which reads those decoded fields to pick a flight category. The order
 * matters: the category is worked out from an already decoded Metar, as decode does. Tests check
 * wind, visibility, clouds, runway groups, pressure and remarks in the default units, and the
 * category rules for visibility, ceiling and vertical visibility. One test decodes with the
 * lighter processBasics before taking the category.
 */
package valdaria.android.metar.utils.interpretes;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

import valdaria.android.metar.R;
import valdaria.android.metar.model.metar.Cloud;
import valdaria.android.metar.model.metar.Metar;
import valdaria.android.metar.model.metar.Runway;
import valdaria.android.metar.utils.RemarkDictionary;
import valdaria.android.metar.utils.enums.CloudCover;
import valdaria.android.metar.utils.enums.FlightRule;
import valdaria.android.metar.utils.enums.PhenomenonType;
import valdaria.android.metar.utils.enums.units.HeightUnit;
import valdaria.android.metar.utils.enums.units.PressureUnit;
import valdaria.android.metar.utils.enums.units.SpeedUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Decodes METAR reports and works out their flight category with the default units (m/s, Celsius,
 * metres, hPa) and the default category limits.
 */
@RunWith(RobolectricTestRunner.class)
public class MetarInterpreterTest {
    /** Knots in m/s, the default speed unit. */
    private static final double KT = 0.51444;
    /** Feet in metres, the default height unit. */
    private static final double FT = 0.3048;

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Runs the whole decoding and then the category, as the airport screen does.
     */
    private FlightRule decode(Metar metar) {
        // process must run first, because FlightRuleInterpreter reads the decoded visibility and
        // clouds, not the raw text.
        new MetarInterpreter(mContext, metar).process();
        return new FlightRuleInterpreter(mContext, metar).processMetar();
    }

    @Test
    public void cavokReportIsVisualWithItsWindTemperatureAndPressure() {
        Metar metar = new Metar("EPWA", "EPWA 171230Z 24008KT CAVOK 12/03 Q1021");

        assertEquals(FlightRule.VFR, decode(metar));
        // Day, hour and minute come from the 171230Z group.
        assertEquals(17, metar.getObservationDate().get(Calendar.DAY_OF_MONTH));
        assertEquals(12, metar.getObservationDate().get(Calendar.HOUR_OF_DAY));
        assertEquals(30, metar.getObservationDate().get(Calendar.MINUTE));
        assertEquals(240, metar.getWind().getDirection());
        // 8 kt × 0.51444 ≈ 4.12 m/s.
        assertEquals(8 * KT, metar.getWind().getValue(), 0.001);
        assertEquals(SpeedUnit.M_S, metar.getWind().getUnit());
        assertTrue(metar.getWind().isNoGusts());
        assertTrue(metar.getVisibility().isCavok());
        // CAVOK carries no cloud groups, so the list is empty.
        assertTrue(metar.getClouds().isEmpty());
        assertEquals(12, metar.getTemperatureAir().getValue(), 0.001);
        assertEquals(3, metar.getTemperatureDewpoint().getValue(), 0.001);
        assertEquals(1021, metar.getPressure().getValue(), 0.001);
        assertEquals(PressureUnit.HPA, metar.getPressure().getUnit());
        assertEquals("CAVOK icon", R.drawable.weather_cavok, metar.getWeatherDrawable());
    }

    @Test
    public void overcastReportWithRunwayRangeAndRemarksIsInstrument() {
        Metar metar = new Metar("KJFK", "KJFK 171251Z 04012G20KT 1 1/2SM R04R/2400V4000FT BR "
                + "BKN007 OVC015 08/07 A2992 RMK AO2 SLP132 T00830067");

        // 1 1/2 SM visibility with a BKN007 ceiling of 700 ft gives IFR.
        assertEquals(FlightRule.IFR, decode(metar));
        assertEquals(40, metar.getWind().getDirection());
        assertEquals(12 * KT, metar.getWind().getValue(), 0.001);
        assertFalse(metar.getWind().isNoGusts());
        assertEquals(20 * KT, metar.getWind().getGust().getValue(), 0.001);
        // 1 1/2 statute miles
        assertEquals(2400, metar.getVisibility().getValue(), 0.001);
        assertEquals(PhenomenonType.BR, metar.getPhenomenons().get(0).getType());

        ArrayList<Cloud> clouds = metar.getClouds();
        assertEquals(2, clouds.size());
        assertEquals(CloudCover.BKN, clouds.get(0).getCover());
        // Cloud heights are in hundreds of feet: BKN007 is 700 × 0.3048 = 213.36 m.
        assertEquals(700 * FT, clouds.get(0).getHeight(), 0.001);
        assertEquals(HeightUnit.M, clouds.get(0).getUnit());
        assertEquals(CloudCover.OVC, clouds.get(1).getCover());
        assertEquals(1500 * FT, clouds.get(1).getHeight(), 0.001);
        // Both lie in the lowest band; the lower layer keeps it and the higher one moves up.
        assertEquals(1, clouds.get(0).getLevel());
        assertEquals(2, clouds.get(1).getLevel());

        Runway runway = metar.getRunwayVisualRange().get(0);
        assertEquals("R04R/2400V4000FT", runway.getRaw());
        assertTrue(runway.getTranslated(), runway.getTranslated().contains("runway 04 right"));
        // 2400 and 4000 ft in metres
        assertTrue(runway.getTranslated(), runway.getTranslated().contains("732 to 1219"));

        // A2992 in hPa, and the sea-level pressure from SLP132
        assertEquals(1013.2, metar.getPressure().getValue(), 0.05);
        // SLP132 reads as 1013.2 hPa for the sea-level value, which matches the A2992 conversion.
        assertEquals(1013.2, metar.getPressure().getSeaLevelValue(), 0.001);
        assertEquals("RMK AO2 SLP132 T00830067", metar.getRemark().getRaw());
        ArrayList<String> remarks = metar.getRemark().getTranslated();
        // The first translation is the dictionary entry for AO2; the second comes from the SLP
        // group and contains its value.
        assertEquals(RemarkDictionary.map.get("AO2"), remarks.get(0));
        assertTrue(remarks.get(1), remarks.get(1).contains("1013.2"));
    }

    @Test
    public void categoryComesFromVisibilityAndTheLowestCeiling() {
        // A FEW layer is no ceiling, so 6000 m alone makes it marginal. Decoded as the favourites
        // list does it.
        Metar few = new Metar("EPWA", "EPWA 171230Z 27010KT 6000 FEW020 05/02 Q1015");
        // processBasics still fills the visibility and clouds the category needs.
        new MetarInterpreter(mContext, few).processBasics();
        // FEW020 sets no ceiling, so 6000 m visibility alone decides the category.
        assertEquals(FlightRule.MVFR, new FlightRuleInterpreter(mContext, few).processMetar());

        // The ceiling is the lowest broken or overcast layer: 400 ft is below the 500 ft limit.
        assertEquals("ceiling BKN004", FlightRule.LIFR,
                decode(new Metar("EGLL", "EGLL 171250Z 22012KT 9999 BKN004 OVC020 10/08 Q1008")));
    }

    @Test
    public void parallelRunwayStateGroupsKeepTheirSides() {
        // Runway state groups: wet, 51-100% covered, depth not measurable, braking action good
        Metar metar = new Metar("EPWA", "EPWA 171230Z 27008KT 9999 BKN010 M01/M03 Q1021 "
                + "R27L/29//95 R27R/29//95");
        new MetarInterpreter(mContext, metar).process();

        ArrayList<Runway> runways = metar.getRunwayVisualRange();
        // State groups such as R27L/29//95 go into the same runway list as visual ranges, one
        // entry per group.
        assertEquals(2, runways.size());
        String left = runways.get(0).getTranslated();
        String right = runways.get(1).getTranslated();
        // The L and R suffixes become "left" and "right", followed by a colon before the state.
        assertTrue(left, left.startsWith("runway 27 left:"));
        assertTrue(right, right.startsWith("runway 27 right:"));
    }

    @Test
    public void categoryWithoutVisibilityComesFromTheCeilingOrVerticalVisibility() {
        // No visibility group: the ceiling alone decides
        assertEquals(FlightRule.VFR,
                decode(new Metar("EPWA", "EPWA 171230Z 27010KT BKN040 05/02 Q1015")));
        // BKN040 is 4000 ft, above the marginal ceiling, so VFR; BKN020 is 2000 ft, so MVFR.
        assertEquals(FlightRule.MVFR,
                decode(new Metar("EPWA", "EPWA 171230Z 27010KT BKN020 05/02 Q1015")));
        // VV004 is 400 ft, below the 500 ft limit
        assertEquals(FlightRule.LIFR,
                decode(new Metar("EPWA", "EPWA 171230Z 27005KT 4000 BR VV004 05/04 Q1015")));
    }

    @Test
    public void runwayRangesKeepTheirPrefixesAndStateGroupsStayStates() {
        Metar metar = new Metar("EPWA", "EPWA 171230Z 27008KT 0800 R27/M0050 R09/0600VP1500 FG "
                + "OVC002 M01/M03 Q1021 R27/290545");
        new MetarInterpreter(mContext, metar).process();

        ArrayList<Runway> runways = metar.getRunwayVisualRange();
        // The M prefix reads as "less than", VP as "more than", and V separates the two ends of a
        // range.
        assertEquals("runway 27: less than 50m", runways.get(0).getTranslated());
        assertEquals("runway 09: 600 to more than 1500m", runways.get(1).getTranslated());
        // R27/290545 after the pressure is a state group, not a range: 05 is the depth in mm and
        // 45 the friction coefficient 0.45.
        String state = runways.get(2).getTranslated();
        assertTrue(state, state.contains("depth 05mm")
                && state.endsWith("friction coefficient 0.45"));
    }
}
