/*
 * Shows the unit settings from an XML resource and keeps each setting's summary equal to its
 * stored value. Six list settings — speed, temperature, height, visibility, clock and pressure —
 * are found by key, each summary set from the shared preferences or, when nothing is stored, from
 * the default of that unit enum. One shared listener then copies each newly chosen value into the
 * summary.
 */
package valdaria.android.metar.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import valdaria.android.metar.R;
import valdaria.android.metar.utils.enums.units.ClockUnit;
import valdaria.android.metar.utils.enums.units.HeightUnit;
import valdaria.android.metar.utils.enums.units.PressureUnit;
import valdaria.android.metar.utils.enums.units.SpeedUnit;
import valdaria.android.metar.utils.enums.units.TemperatureUnit;
import valdaria.android.metar.utils.enums.units.VisibilityUnit;

public class UserPreferencesFragment extends PreferenceFragment {

    private ListPreference mUnitsSpeed, mUnitsTemperature, mUnitsHeight, mUnitsVisibility,
            mUnitsClock, mUnitsPressure;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.user_preferences);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Shows the raw chosen value, not the entry label, and returns true so the new value is
        // saved.
        Preference.OnPreferenceChangeListener prefsListener = new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                preference.setSummary(newValue.toString());
                return true;
            }
        };

        // Each key must match one in the XML resource; findPreference returns null for an unknown
        // key, and the cast and calls below would then fail.
        mUnitsSpeed = (ListPreference) findPreference("pref_key_units_speed");
        mUnitsSpeed.setSummary(prefs.getString("pref_key_units_speed", SpeedUnit.getDefault().getString()));
        mUnitsSpeed.setOnPreferenceChangeListener(prefsListener);

        mUnitsTemperature = (ListPreference) findPreference("pref_key_units_temperature");
        mUnitsTemperature.setSummary(prefs.getString("pref_key_units_temperature", TemperatureUnit.getDefault().getString()));
        mUnitsTemperature.setOnPreferenceChangeListener(prefsListener);

        mUnitsHeight = (ListPreference) findPreference("pref_key_units_height");
        mUnitsHeight.setSummary(prefs.getString("pref_key_units_height", HeightUnit.getDefault().getString()));
        mUnitsHeight.setOnPreferenceChangeListener(prefsListener);

        mUnitsVisibility = (ListPreference) findPreference("pref_key_units_visibility");
        mUnitsVisibility.setSummary(prefs.getString("pref_key_units_visibility", VisibilityUnit.getDefault().getString()));
        mUnitsVisibility.setOnPreferenceChangeListener(prefsListener);

        mUnitsClock = (ListPreference) findPreference("pref_key_units_clock");
        mUnitsClock.setSummary(prefs.getString("pref_key_units_clock", ClockUnit.getDefault().getString()));
        mUnitsClock.setOnPreferenceChangeListener(prefsListener);

        mUnitsPressure = (ListPreference) findPreference("pref_key_units_pressure");
        mUnitsPressure.setSummary(prefs.getString("pref_key_units_pressure", PressureUnit.getDefault().getString()));
        mUnitsPressure.setOnPreferenceChangeListener(prefsListener);
    }
}
