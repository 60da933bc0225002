/*
 * Covers the two startup paths: on a fresh database the start screen fills it in an AsyncTask
 * before enabling Go, and once the skip box has been ticked, the next launch forwards to the main
 * screen at once. forgetDataManager runs before each test so that no DataManager instance carries
 * over from an earlier test. The tests swap Robolectric's AsyncTask executor for a list, so queued
 * tasks are held until run by hand, or shown not to have been queued at all.
 */
package valdaria.android.metar;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import valdaria.android.metar.database.DataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Startup: the start screen fills the database, then Go opens the main screen; the "skip" box makes
 * the next start go straight on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * The intent a launcher sends for the app's package, reused by each launch in the tests.
     */
    private final Intent mLaunch = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage("valdaria.android.metar");

    @Before
    public void forgetDataManager() throws Exception {
        AppTestSupport.resetDataManager();
    }

    @Test
    public void goWaitsForTheDatabaseThenOpensMain() {
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work goes into held instead of running, so Go can be seen disabled before the
        // fill.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Activity hello = Robolectric.buildActivity(HelloActivity.class, mLaunch).setup().get();
        Button go = (Button) hello.findViewById(R.id.hello_button);
        assertFalse(go.isEnabled());

        // Runs the held fill by hand; the idle then delivers its result on the main thread, which
        // enables Go.
        held.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(go.isEnabled());
        // The filled database holds 43 airports.
        assertEquals(43, DataManager.getInstance(hello).getAllAirports().size());

        go.performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(hello).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipBoxStoredInvertedSendsNextStartStraightOn() throws Exception {
        Activity hello = Robolectric.buildActivity(HelloActivity.class, mLaunch).setup().get();
        Button go = (Button) hello.findViewById(R.id.hello_button);
        // Tasks run normally in this test, so it polls until the fill has enabled Go.
        AppTestSupport.waitFor(go::isEnabled);
        ((CheckBox) hello.findViewById(R.id.hello_checkbox_skip)).setChecked(true);
        go.performClick();
        // The box is stored inverted: ticking skip writes false under pref_key_user_startup, where
        // the default of true means showing the start screen.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(hello)
                .getBoolean("pref_key_user_startup", true));

        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        // Only create() runs; within it, the screen starts the main screen and finishes itself.
        Activity next = Robolectric.buildActivity(HelloActivity.class, mLaunch).create().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        assertTrue(next.isFinishing());
        // The database was filled on the first start; the finished screen fills none
        assertTrue(held.isEmpty());
    }
}
