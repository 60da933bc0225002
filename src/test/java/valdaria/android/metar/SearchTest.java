/*
 * Drives the search screen under Robolectric: each test opens it from the main screen's menu
 * through openSearch, types with type, which waits out the search delay on the main looper, and
 * reads the results through listed and row. The list carries a header at position 0, so list
 * positions run one ahead of indexes into listed. openSearch keeps the stopped main screen in
 * mMain, so a test can bring it back and check what the search changed. mServer is a JUnit rule
 * field, and a new one is made for each test.
 */
package valdaria.android.metar;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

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
import valdaria.android.metar.model.Airport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search from the main screen's menu: the toolbar's search view, the "Search by" dialog, paging
 * and the rows' pins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest {
    /**
     * The Robolectric application for the current test; it gets the DataManager instance whose
     * favourites the pin check reads after a click on the search screen.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    @Rule
    public final AppTestSupport.ServerRule mServer = new AppTestSupport.ServerRule();
    /**
     * Set by openSearch and left stopped, so a test can restart and resume it once the search
     * screen finishes.
     */
    private ActivityController<MainActivity> mMain;



    /** Opens Search from the main screen's menu, leaving the main screen stopped behind it. */
    private SearchActivity openSearch() throws Exception {
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window, which menu clicks and row layout need.
        mMain = Robolectric.buildActivity(MainActivity.class, AppTestSupport.pressGo()).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(mMain.get()).clickMenuItem(R.id.action_search);
        // Robolectric only records the started activity, so the search screen is built by hand
        // from this intent, after the main screen is paused and stopped as a real switch would
        // leave it.
        Intent intent = shadowOf(mMain.get()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        mMain.pause().stop();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return search;
    }

    /** Types into the toolbar's search view and waits the pause after which it searches. */
    private static void type(SearchActivity search, String text) {
        ((SearchView) search.findViewById(R.id.action_search)).setQuery(text, false);
        // Moves the looper clock on by 1000 ms; the first test shows that 999 ms leaves the list
        // empty and 1000 ms fills it, so a shorter wait here would read no results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static ListView list(SearchActivity search) {
        return (ListView) search.findViewById(R.id.search_list);
    }

    /** The airports listed, the header left out. */
    private static ArrayList<String> listed(SearchActivity search) {
        ListView list = list(search);
        ArrayList<String> icaos = new ArrayList<>();
        // Starts at 1 to skip the header: with three results getCount() is 4, and positions 1 to 3
        // are read.
        for (int i = 1; i < list.getCount(); i++) {
            icaos.add(((Airport) list.getItemAtPosition(i)).getInfo().getICAO());
        }
        return icaos;
    }

    /** The row of the given airport; the list shows it on screen first. */
    private static View row(SearchActivity search, String icao) {
        ListView list = list(search);
        // Adds 1 to turn the index into a list position past the header; an ICAO not listed gives
        // -1 + 1 = 0, which is the header row.
        int position = listed(search).indexOf(icao) + 1;
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Only rows on screen exist as children, so the child index is the position less the first
        // visible one: position 40 with 35 first visible is child 5.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void typingFindsAirportsAfterAPauseAndRowsPinAndOpenThem() throws Exception {
        SearchActivity search = openSearch();
        ((SearchView) search.findViewById(R.id.action_search)).setQuery("wars", false);
        // Waiting 999 ms and then 1 ms more pins the delay at exactly 1000 ms: the list is empty
        // just before it and filled right at it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertTrue(listed(search).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // by ICAO or name: the three Warsaw airports
        assertEquals(3, listed(search).size());
        assertTrue(listed(search).containsAll(Arrays.asList("EPWA", "EPMO", "EPBC")));
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_results).getVisibility());

        View babice = row(search, "EPBC");
        // The codes field shows the ICAO followed by a slash, with nothing after the slash for
        // this airport.
        assertEquals("EPBC/", ((TextView) babice.findViewById(R.id.search_item_codes)).getText().toString());
        ImageButton pin = (ImageButton) babice.findViewById(R.id.search_pin_favourite);
        pin.performClick();
        DataManager dataManager = DataManager.getInstance(mApp);
        assertEquals("EPBC", dataManager.getFavouriteByICAO("EPBC").getInfo().getICAO());
        // Pinning switches the button's icon to the favourite drawable as well as saving the
        // favourite.
        assertEquals(R.drawable.ic_fav, shadowOf(pin.getDrawable()).getCreatedFromResId());

        row(search, "EPWA").findViewById(R.id.search_airport_box).performClick();
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(AirportActivity.class.getName(), opened.getComponent().getClassName());
        // The airport goes to the next screen as a database id under airportId; EPWA is expected
        // at id 1, and 0 is only the default for a missing extra.
        assertEquals(1, opened.getLongExtra("airportId", 0));

        // back on the main screen, the new favourite is listed, though no report of it is found
        search.finish();
        // restart() and resume() bring the stopped main screen back to the front, where it must
        // load favourites again for the new pin to show.
        mMain.restart().resume();
        ListView favourites = (ListView) mMain.get().findViewById(R.id.favourites_list);
        // One favourite row plus two other rows; waitFor polls because the count settles only
        // after loading, and the favourite sits at position 1.
        AppTestSupport.waitFor(() -> favourites.getCount() == 1 + 2);
        assertEquals("EPBC", ((Airport) favourites.getItemAtPosition(1)).getInfo().getICAO());
    }

    @Test
    public void moreRowsLoadPageByPageAsTheListIsScrolled() throws Exception {
        SearchActivity search = openSearch();
        ArrayList<Airport> fields = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            Airport airport = new Airport();
            // %02d gives ZZ00 to ZZ99 and then ZZ100 to ZZ119, all distinct, so 120 rows make two
            // full pages of 50 and a last one of 20.
            airport.getInfo().setICAO(String.format("ZZ%02d", i));
            airport.getInfo().setName("Testfield " + i);
            fields.add(airport);
        }
        DataManager.getInstance(mApp).insertManyAirports(fields);

        type(search, "testfield");
        ListView list = list(search);
        // The first page holds 50; scrolling to the last row loads the next page.
        assertEquals(50, listed(search).size());
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, listed(search).size());
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Counts distinct ICAOs, so 120 means every inserted field was reached across the three
        // pages.
        assertEquals(120, new HashSet<>(listed(search)).size());

        // a new search starts again from its first page
        list.setSelection(0);
        // "zz" matches the same 120 fields by ICAO, and paging starts again at 50 instead of
        // carrying on from the earlier search's 120.
        type(search, "zz");
        assertEquals(50, listed(search).size());
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, listed(search).size());
    }

    @Test
    public void searchByDialogChangesTheFieldsAndNoneGivesAWarning() throws Exception {
        SearchActivity search = openSearch();
        shadowOf(search).clickMenuItem(R.id.filter_list);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the Search by list, its items in the order ICAO, IATA, City,
        // Country, Name.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = dialog.getListView();
        // ICAO, IATA, City, Country, Name: ICAO and Name are on
        assertTrue(options.isItemChecked(0));
        assertTrue(options.isItemChecked(4));
        // Clicking City at 2 turns it on and Name at 4 turns it off, leaving ICAO and City.
        options.performItemClick(options.getChildAt(2), 2, 2);
        options.performItemClick(options.getChildAt(4), 4, 4);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // by ICAO and city: Modlin lies in Nowy Dwór, and the name no longer counts
        type(search, "nowy");
        // Only Modlin's city matches "nowy"; "chopin" then finds nothing because names are no
        // longer searched.
        assertEquals(Arrays.asList("EPMO"), listed(search));
        type(search, "chopin");
        assertTrue(listed(search).isEmpty());

        // The dialog and options from the first opening are used again, so the menu is expected to
        // show that same dialog.
        shadowOf(search).clickMenuItem(R.id.filter_list);
        shadowOf(Looper.getMainLooper()).idle();
        // Turning off ICAO and City leaves no field chosen.
        options.performItemClick(options.getChildAt(0), 0, 0);
        options.performItemClick(options.getChildAt(2), 2, 2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        type(search, "epwa");
        // With no field chosen, a snackbar warning shows and the list stays empty.
        assertEquals(search.getString(R.string.no_options_selected_warning), AppTestSupport.snackbarText(search));
        assertTrue(listed(search).isEmpty());
    }
}
