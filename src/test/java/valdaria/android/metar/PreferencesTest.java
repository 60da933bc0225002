/*
 * Changes values on the preference pages through their dialogs and reads the effect in the
 * Favourites row for EPKK and on the airport screen. Each test first opens the main screen with
 * EPKK newly saved and waits for its report, then opens Preferences from the menu, stopping the
 * main screen while it is covered. A value is set by finding the preference's row in its page's
 * list, tapping it and answering the dialog. Returning finishes Preferences and restarts and
 * resumes the main screen, where the checks read the changed rows.
 */
package valdaria.android.metar;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import valdaria.android.metar.database.DataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The preference pages, reached from the main screen's menu, and what their values change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PreferencesTest {
    /**
     * The test's application, from which the DataManager instance is taken.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Fresh DataManager and local data server for each test.
     */
    @Rule
    public final AppTestSupport.ServerRule mServer = new AppTestSupport.ServerRule();
    /**
     * Kept across the helpers so the main screen can be paused and later restarted.
     */
    private ActivityController<MainActivity> mMain;
    /**
     * The main screen's favourites list; child 1 is EPKK's row.
     */
    private ListView mFavourites;



    /** Starts with EPKK as a new favourite and waits for its report in the Favourites tab. */
    private void startWithKrakow() throws Exception {
        Intent main = AppTestSupport.pressGo();
        DataManager dataManager = DataManager.getInstance(mApp);
        // No pending update is cleared here, unlike in MainTabsTest, and nothing pulls the list,
        // so the wait below ends only if opening the screen downloads EPKK's report.
        dataManager.saveFavourite(dataManager.getAirportByICAO("EPKK"));
        mMain = Robolectric.buildActivity(MainActivity.class, main).setup().visible();
        mFavourites = (ListView) mMain.get().findViewById(R.id.favourites_list);
        // Needs a child beyond the header and a temperature other than the dash.
        AppTestSupport.waitFor(() -> mFavourites.getChildCount() > 1
                && !"-".contentEquals(shown(R.id.metar_item_temperature)));
    }

    /** A value of the Favourites tab's EPKK row. */
    private String shown(int id) {
        // Child 1 is the first row after the header; this holds while the list is not scrolled.
        return ((TextView) mFavourites.getChildAt(1).findViewById(id)).getText().toString();
    }

    /** Opens Preferences from the main screen's menu on the given page. */
    private PreferencesActivity openPreferences(int page) {
        // The menu click only records the intent; the test builds the activity from it.
        shadowOf(mMain.get()).clickMenuItem(R.id.action_preferences);
        Intent intent = shadowOf(mMain.get()).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());
        // Stopped as it would be under Preferences.
        mMain.pause().stop();
        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, intent)
                .setup().visible().get();
        ((ViewPager) preferences.findViewById(R.id.pager)).setCurrentItem(page, false);
        // Runs the work the page switch posted.
        shadowOf(Looper.getMainLooper()).idle();
        return preferences;
    }

    private void backToMain(PreferencesActivity preferences) {
        // Finishing Preferences and then resuming the main screen mirrors going back; the checks
        // after it read the rows as they stand once the main screen has resumed.
        preferences.finish();
        mMain.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PreferenceFragment page(PreferencesActivity preferences, int index) {
        ViewPager pager = (ViewPager) preferences.findViewById(R.id.pager);
        // Pager fragments are found by the tag FragmentPagerAdapter gives them,
        // "android:switcher:" with the pager id and page index; the framework fragment manager is
        // used because PreferenceFragment is a framework fragment.
        return (PreferenceFragment) preferences.getFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + index);
    }

    /** Taps the preference's row in its page and returns the dialog it opens. */
    private static Dialog open(PreferenceFragment page, String key) {
        // The adapter item that is this same Preference object, compared by identity, gives the
        // position to click.
        Preference preference = page.findPreference(key);
        ListView list = (ListView) page.getView().findViewById(android.R.id.list);
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
        // If no row matched, the dialog returned is whichever opened last.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Picks an entry in a list preference's dialog. */
    private static void choose(PreferenceFragment page, String key, int entry) {
        AlertDialog dialog = (AlertDialog) open(page, key);
        // entry is the index in the dialog's list of entries.
        dialog.getListView().performItemClick(null, entry, entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String summary(PreferenceFragment page, String key) {
        // The summary shows the current value, before and after a change.
        return page.findPreference(key).getSummary().toString();
    }

    @Test
    public void unitsChangeTheFavouritesRowsAndTheAirportScreen() throws Exception {
        startWithKrakow();
        // EPKK 24006KT 9999 FEW020 BKN045 02/M01 Q1019
        assertEquals("3m/s", shown(R.id.metar_item_wind));
        assertEquals("no limit", shown(R.id.metar_item_visibility));

        PreferencesActivity preferences = openPreferences(0);
        PreferenceFragment units = page(preferences, 0);
        // Six unit keys with their default summaries, the entry index picked in each dialog and
        // the summary expected afterwards.
        String[] keys = {"speed", "temperature", "height", "visibility", "clock", "pressure"};
        String[] stored = {"m/s", "Celsius", "meters", "meters", "24h", "hPa"};
        // entries: knots, Fahrenheit, feet, km, 12-hour, inHg
        int[] picks = {3, 1, 1, 2, 0, 1};
        String[] chosen = {"knots", "Fahrenheits", "feet", "km", "12h", "inHg"};
        // Each preference is checked at its default, changed, then checked again, one after
        // another.
        for (int i = 0; i < keys.length; i++) {
            String key = "pref_key_units_" + keys[i];
            assertEquals(stored[i], summary(units, key));
            choose(units, key, picks[i]);
            assertEquals(chosen[i], summary(units, key));
        }
        backToMain(preferences);

        // 6 kt now shows as knots; 2°C × 1.8 + 32 = 35.6, shown as 36F; 1019 hPa × 0.02953 ≈ 30.09
        // inHg; 9999 m is 10.00 km at two decimals.
        assertEquals("6kt", shown(R.id.metar_item_wind));
        assertEquals("36F", shown(R.id.metar_item_temperature));
        assertEquals("30.09inHg", shown(R.id.metar_item_pressure));
        assertEquals("10.00km", shown(R.id.metar_item_visibility));

        // Opening EPKK's row shows the same units on the airport screen.
        mFavourites.performItemClick(mFavourites.getChildAt(1), 1, 1);
        Intent opened = shadowOf(mMain.get()).getNextStartedActivity();
        AirportActivity airport = Robolectric.buildActivity(AirportActivity.class, opened).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6kt", ((TextView) airport.findViewById(R.id.metar_item_wind)).getText().toString());
        assertEquals("36F", ((TextView) airport.findViewById(R.id.metar_item_temperature)).getText().toString());
        String observed = ((TextView) airport.findViewById(R.id.airport_weather_observation_text)).getText().toString();
        // After the 12h pick, the observation time ends in AM or PM before UTC.
        assertTrue(observed, observed.matches(".* (AM|PM) UTC"));
        ViewGroup clouds = (ViewGroup) airport.findViewById(R.id.clouds_table);
        // Only cloud rows with a height are collected; empty ones are skipped.
        List<String> heights = new ArrayList<>();
        for (int i = 0; i < clouds.getChildCount(); i++) {
            TextView height = (TextView) clouds.getChildAt(i).findViewById(R.id.cloud_height);
            if (height.length() > 0) {
                heights.add(height.getText().toString());
            }
        }
        // BKN045 and FEW020 in feet with grouping, highest layer first.
        assertEquals(Arrays.asList("4,500ft", "2,000ft"), heights);
    }

    @Test
    public void aFlightCategoryLimitChangesTheBadge() throws Exception {
        startWithKrakow();
        // The BKN045 ceiling, 4500 ft, is above the default VFR limit of 3000.
        assertEquals("VFR", shown(R.id.metar_item_flight_rule));

        PreferencesActivity preferences = openPreferences(1);
        PreferenceFragment categories = page(preferences, 1);
        String key = "pref_key_categories_ceiling_vfr_over";
        assertEquals("3000", summary(categories, key));
        AlertDialog dialog = (AlertDialog) open(categories, key);
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("5000");
        // The typed 5000 is saved by the positive button.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The summary now shows the new limit, which the main screen reads on return, so 4500
        // falls below it.
        assertEquals("5000", summary(categories, key));
        backToMain(preferences);

        // the BKN045 ceiling is now below the VFR limit
        assertEquals("MVFR", shown(R.id.metar_item_flight_rule));
    }
}
