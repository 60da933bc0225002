package valdaria.android.metar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import valdaria.android.metar.utils.enums.units.HeightUnit;
import valdaria.android.metar.utils.enums.units.PressureUnit;
import valdaria.android.metar.utils.enums.units.SpeedUnit;
import valdaria.android.metar.utils.enums.units.TemperatureUnit;
import valdaria.android.metar.utils.enums.units.VisibilityUnit;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Class for number formatter.
 */
public class NumberFormatHelper {

    private SharedPreferences mPrefs;
    /**
     * One formatter is shared by every method, so each format call sets its fraction digits first.
     * Unit cases with no setting keep the digits from the previous call.
     */
    private NumberFormat mNumber;
    private HeightUnit mUserHeightUnit;
    private PressureUnit mUserPressureUnit;
    private SpeedUnit mUserSpeedUnit;
    private TemperatureUnit mUserTemperatureUnit;
    private VisibilityUnit mUserVisibilityUnit;


    /**
     * Instantiates a new Number format helper.
     *
     * @param context the context
     */
    public NumberFormatHelper(Context context) {

        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Separators follow the device locale. For example, 1234.6 with no fraction digits gives
        // "1,235" in US English and "1.235" in German.
        mNumber = NumberFormat.getNumberInstance(Locale.getDefault());
        mNumber.setMaximumFractionDigits(0);
        mNumber.setMinimumFractionDigits(0);

        // Units are read only here and in updatePrefs. Call updatePrefs again after the settings
        // change.
        updatePrefs();
    }

    /**
     * Update user's preferences.
     */
    public void updatePrefs() {
        String userPreference;

        // A missing preference falls back to the unit's default string before being parsed with
        // fromString.
        userPreference = mPrefs.getString("pref_key_units_height", HeightUnit.getDefault().getString());
        mUserHeightUnit = HeightUnit.fromString(userPreference);

        userPreference = mPrefs.getString("pref_key_units_pressure", PressureUnit.getDefault().getString());
        mUserPressureUnit = PressureUnit.fromString(userPreference);

        userPreference = mPrefs.getString("pref_key_units_speed", SpeedUnit.getDefault().getString());
        mUserSpeedUnit = SpeedUnit.fromString(userPreference);

        userPreference = mPrefs.getString("pref_key_units_temperature", TemperatureUnit.getDefault().getString());
        mUserTemperatureUnit = TemperatureUnit.fromString(userPreference);

        userPreference = mPrefs.getString("pref_key_units_visibility", VisibilityUnit.getDefault().getString());
        mUserVisibilityUnit = VisibilityUnit.fromString(userPreference);
    }

    /**
     * Set fraction digits for value.
     *
     * @param min the min digit
     * @param max the max digit
     */
    public void setFractionDigits(int min, int max) {
        mNumber.setMaximumFractionDigits(max);
        mNumber.setMinimumFractionDigits(min);
    }

    /**
     * Format height string.
     *
     * @param value the value
     * @return the string
     */
    public String formatHeight(double value) {
        switch (mUserHeightUnit) {
            case M:
            case FT:
                setFractionDigits(0, 0);
                break;
            default:
                break;
        }
        return mNumber.format(value);
    }

    /**
     * Format distance string.
     *
     * @param value the value
     * @return the string
     */
    public String formatDistance(double value) {
        // Distance is always shown as a whole number, whatever unit is chosen; for example, 12.7
        // becomes "13".
        setFractionDigits(0, 0);
        return mNumber.format(value);
    }

    /**
     * Format pressure string.
     *
     * @param value the value
     * @return the string
     */
    public String formatPressure(double value) {
        switch (mUserPressureUnit) {
            case INHG:
                // inHg shows two decimals (e.g. "29.92"), while hPa shows whole numbers (e.g.
                // "1013").
                setFractionDigits(2, 2);
                break;
            case HPA:
                setFractionDigits(0, 0);
                break;
        }
        return mNumber.format(value);
    }

    /**
     * Format speed string.
     *
     * @param value the value
     * @return the string
     */
    public String formatSpeed(double value) {
        // Every speed unit is formatted as a whole number.
        switch (mUserSpeedUnit) {
            case M_S:
            case KT:
            case KM_H:
            default:
                setFractionDigits(0, 0);
                break;
        }
        return mNumber.format(value);
    }

    /**
     * Format temperature string.
     *
     * @param value the value
     * @return the string
     */
    public String formatTemperature(double value) {
        // Every temperature unit is formatted as a whole number.
        switch (mUserTemperatureUnit) {
            case C:
            case F:
            default:
                setFractionDigits(0, 0);
                break;
        }
        return mNumber.format(value);
    }

    /**
     * Format visibility string.
     *
     * @param value the value
     * @return the string
     */
    public String formatVisibility(double value) {
        switch (mUserVisibilityUnit) {
            case FT:
            case M:
                setFractionDigits(0, 0);
                break;
            case MIL:
            case KM:
                // Miles and kilometres always show two decimals, so 1.5 becomes "1.50".
                setFractionDigits(2, 2);
                break;
            default:
                break;
        }
        return mNumber.format(value);
    }
}
