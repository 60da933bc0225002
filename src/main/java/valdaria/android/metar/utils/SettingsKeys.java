/*
 * Holds the string keys under which the app's settings are saved. UnitsConverter reads the
 * KEY_UNITS_ keys from the default SharedPreferences with getString, and falls back to each unit
 * enum's default string when nothing is stored. The values are the stored keys themselves, so
 * renaming one makes any value saved under the old string unreachable.
 */
package valdaria.android.metar.utils;

public class SettingsKeys
{
	/**
	 * Each units key holds a unit's string form, which the matching enum's fromString turns back
	 * into a unit; UnitsConverter reads it again on every conversion call.
	 */
	public static final String KEY_UNITS_SPEED = "pref_key_units_speed";

	public static final String KEY_UNITS_TEMPERATURE = "pref_key_units_temperature";

	public static final String KEY_UNITS_HEIGHT = "pref_key_units_height";

	public static final String KEY_UNITS_PRESSURE = "pref_key_units_pressure";

	public static final String KEY_UNITS_VISIBILITY = "pref_key_units_visibility";

	public static final String KEY_UNITS_CLOCK = "pref_key_units_clock";
	
	/**
	 * Visibility and ceiling thresholds follow one naming scheme, a category name followed by
	 * below or over, and each key needs a distinct string so the bounds are stored separately.
	 */
	public static final String KEY_CATEGORIES_VISIBILITY_LIFR_BELOW = "pref_key_categories_visibility_lifr_below";

	public static final String KEY_CATEGORIES_VISIBILITY_IFR_BELOW = "pref_key_categories_visibility_ifr_below";

	public static final String KEY_CATEGORIES_VISIBILITY_IFR_OVER = "pref_key_categories_visibility_ifr_over";

	public static final String KEY_CATEGORIES_VISIBILITY_MVFR_BELOW = "pref_key_categories_visibility_mvfr_below";

	public static final String KEY_CATEGORIES_VISIBILITY_MVFR_OVER = "pref_key_categories_visibility_mvfr_over";
	
	public static final String KEY_CATEGORIES_VISIBILITY_VFR_OVER = "pref_key_categories_visibility_vfr_over";

	public static final String KEY_CATEGORIES_CEILING_LIFR_BELOW = "pref_key_categories_ceiling_lifr_below";

	public static final String KEY_CATEGORIES_CEILING_IFR_BELOW = "pref_key_categories_ceiling_ifr_below";

	public static final String KEY_CATEGORIES_CEILING_IFR_OVER = "pref_key_categories_ceiling_ifr_over";

	public static final String KEY_CATEGORIES_CEILING_MVFR_BELOW = "pref_key_categories_ceiling_mvfr_below";

	public static final String KEY_CATEGORIES_CEILING_MVFR_OVER = "pref_key_categories_ceiling_mvfr_over";

	public static final String KEY_CATEGORIES_CEILING_VFR_OVER = "pref_key_categories_ceiling_vfr_over";
	
	public static final String KEY_USER_STARTUP = "pref_key_user_startup";
	
	public static final String KEY_USER_DOWNLOAD_ON_START = "pref_key_user_download_on_start";
	
	public static final String KEY_USER_FAVOURITES_DETAILS = "pref_key_user_favourites_details";
	
	public static final String KEY_FAVOURITES_UPDATE = "pref_key_favourites_update";
	
	public static final String KEY_VISITED_UPDATE = "pref_key_visited_update";
	
	public static final String KEY_WIDGET_ICAO = "pref_key_widget_icao";
}
