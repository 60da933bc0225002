/*
 * Checks that UnitsConverter turns report values into the units chosen in the default shared
 * preferences. It reads the preferences on every call, so one converter follows a change without
 * being rebuilt. Each result is a pair of the converted value and the unit it ends in.
 */
package valdaria.android.metar.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valdaria.android.metar.utils.enums.units.HeightUnit;
import valdaria.android.metar.utils.enums.units.PressureUnit;
import valdaria.android.metar.utils.enums.units.SpeedUnit;
import valdaria.android.metar.utils.enums.units.TemperatureUnit;
import valdaria.android.metar.utils.enums.units.VisibilityUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UnitsConverterTest {

    /**
     * Compares the value to within 0.01, so rounded expectations such as 5.14 for 10 kt pass.
     */
    private static void assertPair(double value, Object unit, Pair<Double, ?> pair) {
        assertEquals(value, pair.first, 0.01);
        assertEquals(unit, pair.second);
    }

    @Test
    public void chosenUnitsChangeTheConvertedValues() {
        Context context = RuntimeEnvironment.getApplication();
        UnitsConverter converter = new UnitsConverter(context);

        // Nothing chosen: m/s, Celsius, metres, hPa, metres.
        assertPair(5.14, SpeedUnit.M_S, converter.speed(10, SpeedUnit.KT));
        assertPair(20, TemperatureUnit.C, converter.temperature(20, TemperatureUnit.C));
        // With nothing chosen, 10 kt × 0.51444 = 5.14 m/s and 1000 ft × 0.3048 = 304.8 m, while
        // values already in the default unit pass through.
        assertPair(304.8, HeightUnit.M, converter.height(1000, HeightUnit.FT));
        assertPair(1013.25, PressureUnit.HPA, converter.pressure(1013.25, PressureUnit.HPA));
        assertPair(5000, VisibilityUnit.M, converter.visibility(5000, VisibilityUnit.M));

        // The values the preference lists store; the same converter reads them on its next call.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(SettingsKeys.KEY_UNITS_SPEED, "km/h")
                .putString(SettingsKeys.KEY_UNITS_TEMPERATURE, "Fahrenheits")
                .putString(SettingsKeys.KEY_UNITS_HEIGHT, "feet")
                .putString(SettingsKeys.KEY_UNITS_PRESSURE, "inHg")
                .putString(SettingsKeys.KEY_UNITS_VISIBILITY, "km")
                .commit();

        // 10 kt × 1.852 = 18.52 km/h, 20 × 9/5 + 32 = 68 °F, 1013.25 hPa ≈ 29.92 inHg, and 5000 m
        // = 5 km.
        assertPair(18.52, SpeedUnit.KM_H, converter.speed(10, SpeedUnit.KT));
        assertPair(68, TemperatureUnit.F, converter.temperature(20, TemperatureUnit.C));
        // The input is already in feet, so it is returned unchanged.
        assertPair(1000, HeightUnit.FT, converter.height(1000, HeightUnit.FT));
        assertPair(29.92, PressureUnit.INHG, converter.pressure(1013.25, PressureUnit.HPA));
        assertPair(5, VisibilityUnit.KM, converter.visibility(5000, VisibilityUnit.M));
    }

    @Test
    public void kilometresAndMilesKeepTheirScale() {
        Context context = RuntimeEnvironment.getApplication();
        UnitsConverter converter = new UnitsConverter(context);
        // A nearest airport's distance, stored in metres, shown in miles.
        assertPair(6.21, VisibilityUnit.MIL, converter.distance(10000, VisibilityUnit.M, VisibilityUnit.MIL));

        // distance names its target unit, so 10000 m / 1609.34 ≈ 6.21 mi regardless of preference;
        // after km is chosen, the three-argument visibility with the flag set gives 10000 m as 10
        // km.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(SettingsKeys.KEY_UNITS_VISIBILITY, "km").commit();
        assertPair(10, VisibilityUnit.KM, converter.visibility(10000, VisibilityUnit.M, true));
    }
}
