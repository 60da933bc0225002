/*
 * Shows the flight rule category threshold settings from R.xml.category_preferences and keeps each
 * entry's summary line equal to its stored text. On creation it loads the preference screen. Then,
 * for each of the twelve threshold keys, it looks up the EditTextPreference, sets the summary from
 * the stored string or a default, and attaches one shared listener that copies every newly entered
 * value into the summary. The lookups only work after the resource has been added, so that call
 * has to come first.
 */
package valdaria.android.metar.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import valdaria.android.metar.R;

/**
 * There are twelve threshold entries, a ceiling and a visibility limit for each bound. Their
 * fallback values chain, so each category's "over" value equals the next lower category's "below"
 * value. For example, ceiling IFR over "500" equals LIFR below "500", and MVFR over "1000" equals
 * IFR below "1000".
 */
public class CategoryPreferencesFragment extends PreferenceFragment {

    /**
     * Each field holds the entry whose key ends in the same category and below/over suffix. The
     * fields are assigned in onCreate and only used there.
     */
    private EditTextPreference mCategoriesCeilingLIFRbelow;
    private EditTextPreference mCategoriesVisibilityLIFRbelow;
    private EditTextPreference mCategoriesCeilingIFRbelow;
    private EditTextPreference mCategoriesCeilingIFRover;
    private EditTextPreference mCategoriesVisibilityIFRbelow;
    private EditTextPreference mCategoriesVisibilityIFRover;
    private EditTextPreference mCategoriesCeilingMVFRbelow;
    private EditTextPreference mCategoriesCeilingMVFRover;
    private EditTextPreference mCategoriesVisibilityMVFRbelow;
    private EditTextPreference mCategoriesVisibilityMVFRover;
    private EditTextPreference mCategoriesCeilingVFRover;
    private EditTextPreference mCategoriesVisibilityVFRover;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before any findPreference call. Until the screen is loaded the keys are
        // not in the hierarchy, so the lookups would return null and the setSummary calls below
        // would throw.
        addPreferencesFromResource(R.xml.category_preferences);

        // Reads the same default store that the preference entries save to, so each summary starts
        // as the value last saved.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        //register on change listeners
        Preference.OnPreferenceChangeListener prefListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                // The value arrives before it is saved and is shown as typed, with no check that
                // it is a number; an empty entry gives an empty summary.
                preference.setSummary(value.toString());
                // Returning true lets the preference store the new value. Returning false would
                // reject the edit while the summary above had already been changed.
                return true;
            }
        };

        // The cast throws ClassCastException if the key belongs to a preference of another type,
        // and a key missing from the XML gives null here.
        mCategoriesCeilingLIFRbelow =  (EditTextPreference) findPreference("pref_key_categories_ceiling_lifr_below");
        // The fallback string only feeds the summary; this call writes nothing to the preferences.
        mCategoriesCeilingLIFRbelow.setSummary(sharedPrefs.getString("pref_key_categories_ceiling_lifr_below", "500"));
        mCategoriesCeilingLIFRbelow.setOnPreferenceChangeListener(prefListener);

        mCategoriesVisibilityLIFRbelow = (EditTextPreference) findPreference("pref_key_categories_visibility_lifr_below");
        mCategoriesVisibilityLIFRbelow.setSummary(sharedPrefs.getString("pref_key_categories_visibility_lifr_below", "1"));
        mCategoriesVisibilityLIFRbelow.setOnPreferenceChangeListener(prefListener);

        mCategoriesCeilingIFRbelow =  (EditTextPreference) findPreference("pref_key_categories_ceiling_ifr_below");
        mCategoriesCeilingIFRbelow.setSummary(sharedPrefs.getString("pref_key_categories_ceiling_ifr_below", "1000"));
        mCategoriesCeilingIFRbelow.setOnPreferenceChangeListener(prefListener);

        mCategoriesCeilingIFRover =  (EditTextPreference) findPreference("pref_key_categories_ceiling_ifr_over");
        mCategoriesCeilingIFRover.setSummary(sharedPrefs.getString("pref_key_categories_ceiling_ifr_over", "500"));
        mCategoriesCeilingIFRover.setOnPreferenceChangeListener(prefListener);

        mCategoriesVisibilityIFRbelow =  (EditTextPreference) findPreference("pref_key_categories_visibility_ifr_below");
        mCategoriesVisibilityIFRbelow.setSummary(sharedPrefs.getString("pref_key_categories_visibility_ifr_below", "3"));
        mCategoriesVisibilityIFRbelow.setOnPreferenceChangeListener(prefListener);

        mCategoriesVisibilityIFRover =  (EditTextPreference) findPreference("pref_key_categories_visibility_ifr_over");
        // Visibility fallbacks chain the same way as ceilings: IFR over "1" meets LIFR below "1",
        // MVFR over "3" meets IFR below "3", and VFR over "5" meets MVFR below "5".
        mCategoriesVisibilityIFRover.setSummary(sharedPrefs.getString("pref_key_categories_visibility_ifr_over", "1"));
        mCategoriesVisibilityIFRover.setOnPreferenceChangeListener(prefListener);

        mCategoriesCeilingMVFRbelow =  (EditTextPreference) findPreference("pref_key_categories_ceiling_mvfr_below");
        mCategoriesCeilingMVFRbelow.setSummary(sharedPrefs.getString("pref_key_categories_ceiling_mvfr_below", "3000"));
        mCategoriesCeilingMVFRbelow.setOnPreferenceChangeListener(prefListener);

        mCategoriesCeilingMVFRover =  (EditTextPreference) findPreference("pref_key_categories_ceiling_mvfr_over");
        mCategoriesCeilingMVFRover.setSummary(sharedPrefs.getString("pref_key_categories_ceiling_mvfr_over", "1000"));
        mCategoriesCeilingMVFRover.setOnPreferenceChangeListener(prefListener);

        mCategoriesVisibilityMVFRbelow =  (EditTextPreference) findPreference("pref_key_categories_visibility_mvfr_below");
        mCategoriesVisibilityMVFRbelow.setSummary(sharedPrefs.getString("pref_key_categories_visibility_mvfr_below", "5"));
        mCategoriesVisibilityMVFRbelow.setOnPreferenceChangeListener(prefListener);

        mCategoriesVisibilityMVFRover =  (EditTextPreference) findPreference("pref_key_categories_visibility_mvfr_over");
        mCategoriesVisibilityMVFRover.setSummary(sharedPrefs.getString("pref_key_categories_visibility_mvfr_over", "3"));
        mCategoriesVisibilityMVFRover.setOnPreferenceChangeListener(prefListener);

        // The VFR entries have only an "over" bound, and their fallbacks "3000" and "5" equal the
        // MVFR "below" fallbacks.
        mCategoriesCeilingVFRover =  (EditTextPreference) findPreference("pref_key_categories_ceiling_vfr_over");
        mCategoriesCeilingVFRover.setSummary(sharedPrefs.getString("pref_key_categories_ceiling_vfr_over", "3000"));
        mCategoriesCeilingVFRover.setOnPreferenceChangeListener(prefListener);

        mCategoriesVisibilityVFRover =  (EditTextPreference) findPreference("pref_key_categories_visibility_vfr_over");
        mCategoriesVisibilityVFRover.setSummary(sharedPrefs.getString("pref_key_categories_visibility_vfr_over", "5"));
        mCategoriesVisibilityVFRover.setOnPreferenceChangeListener(prefListener);

        //register on change listeners

        mCategoriesCeilingLIFRbelow =  (EditTextPreference) findPreference("pref_key_categories_ceiling_lifr_below");
        // This pass runs the lookups for the same twelve keys again. Each field is reassigned to
        // the same preference object from the hierarchy, its summary is rewritten from the same
        // stored value and the same listener is set again. The screen therefore ends in the same
        // state as after the first pass.
        mCategoriesCeilingLIFRbelow.setSummary(sharedPrefs.getString("pref_key_categories_ceiling_lifr_below", "500"));
        mCategoriesCeilingLIFRbelow.setOnPreferenceChangeListener(prefListener);

        mCategoriesVisibilityLIFRbelow = (EditTextPreference) findPreference("pref_key_categories_visibility_lifr_below");
        mCategoriesVisibilityLIFRbelow.setSummary(sharedPrefs.getString("pref_key_categories_visibility_lifr_below", "1"));
        mCategoriesVisibilityLIFRbelow.setOnPreferenceChangeListener(prefListener);

        mCategoriesCeilingIFRbelow =  (EditTextPreference) findPreference("pref_key_categories_ceiling_ifr_below");
        mCategoriesCeilingIFRbelow.setSummary(sharedPrefs.getString("pref_key_categories_ceiling_ifr_below", "1000"));
        mCategoriesCeilingIFRbelow.setOnPreferenceChangeListener(prefListener);

        mCategoriesCeilingIFRover =  (EditTextPreference) findPreference("pref_key_categories_ceiling_ifr_over");
        mCategoriesCeilingIFRover.setSummary(sharedPrefs.getString("pref_key_categories_ceiling_ifr_over", "500"));
        mCategoriesCeilingIFRover.setOnPreferenceChangeListener(prefListener);

        mCategoriesVisibilityIFRbelow =  (EditTextPreference) findPreference("pref_key_categories_visibility_ifr_below");
        mCategoriesVisibilityIFRbelow.setSummary(sharedPrefs.getString("pref_key_categories_visibility_ifr_below", "3"));
        mCategoriesVisibilityIFRbelow.setOnPreferenceChangeListener(prefListener);

        mCategoriesVisibilityIFRover =  (EditTextPreference) findPreference("pref_key_categories_visibility_ifr_over");
        mCategoriesVisibilityIFRover.setSummary(sharedPrefs.getString("pref_key_categories_visibility_ifr_over", "1"));
        mCategoriesVisibilityIFRover.setOnPreferenceChangeListener(prefListener);

        mCategoriesCeilingMVFRbelow =  (EditTextPreference) findPreference("pref_key_categories_ceiling_mvfr_below");
        mCategoriesCeilingMVFRbelow.setSummary(sharedPrefs.getString("pref_key_categories_ceiling_mvfr_below", "3000"));
        mCategoriesCeilingMVFRbelow.setOnPreferenceChangeListener(prefListener);

        mCategoriesCeilingMVFRover =  (EditTextPreference) findPreference("pref_key_categories_ceiling_mvfr_over");
        mCategoriesCeilingMVFRover.setSummary(sharedPrefs.getString("pref_key_categories_ceiling_mvfr_over", "1000"));
        mCategoriesCeilingMVFRover.setOnPreferenceChangeListener(prefListener);

        mCategoriesVisibilityMVFRbelow =  (EditTextPreference) findPreference("pref_key_categories_visibility_mvfr_below");
        mCategoriesVisibilityMVFRbelow.setSummary(sharedPrefs.getString("pref_key_categories_visibility_mvfr_below", "5"));
        mCategoriesVisibilityMVFRbelow.setOnPreferenceChangeListener(prefListener);

        mCategoriesVisibilityMVFRover =  (EditTextPreference) findPreference("pref_key_categories_visibility_mvfr_over");
        mCategoriesVisibilityMVFRover.setSummary(sharedPrefs.getString("pref_key_categories_visibility_mvfr_over", "3"));
        mCategoriesVisibilityMVFRover.setOnPreferenceChangeListener(prefListener);

        mCategoriesCeilingVFRover =  (EditTextPreference) findPreference("pref_key_categories_ceiling_vfr_over");
        mCategoriesCeilingVFRover.setSummary(sharedPrefs.getString("pref_key_categories_ceiling_vfr_over", "3000"));
        mCategoriesCeilingVFRover.setOnPreferenceChangeListener(prefListener);

        mCategoriesVisibilityVFRover =  (EditTextPreference) findPreference("pref_key_categories_visibility_vfr_over");
        mCategoriesVisibilityVFRover.setSummary(sharedPrefs.getString("pref_key_categories_visibility_vfr_over", "5"));
        mCategoriesVisibilityVFRover.setOnPreferenceChangeListener(prefListener);
    }
}
