package valdaria.android.metar;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import valdaria.android.metar.database.DataManager;
import valdaria.android.metar.stub.DataServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: the data server stand-in, the app's start, waiting for its tasks.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * For each test: a new DataManager and the stand-in running, stopped afterwards.
     */
    public static class ServerRule extends ExternalResource {
        public DataServer server;

        @Override
        protected void before() throws Throwable {
            resetDataManager();
            server = startServer();
        }

        @Override
        protected void after() {
            stopServer(server);
        }
    }

    /** Starts the stand-in on a free port with the sample data and points the app at it. */
    public static DataServer startServer() throws Exception {
        DataServer server = DataServer.start(Paths.get("stubs/server/data"), 0);
        System.setProperty("metar.server", server.getUrl());
        return server;
    }

    public static void stopServer(DataServer server) {
        server.stop();
        System.clearProperty("metar.server");
    }

    /**
     * Drops DataManager's process-wide instance, which Robolectric keeps between tests while each
     * test has a new application and database.
     */
    public static void resetDataManager() throws Exception {
        Field field = DataManager.class.getDeclaredField("sDataManager");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper, letting background tasks work, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not reached", condition.call());
    }

    /** Runs the main looper for about steps × 20 ms, letting background tasks work. */
    public static void runFor(int steps) throws Exception {
        for (int i = 0; i < steps; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the launcher activity, waits for Go and presses it; returns the intent it starts. */
    public static Intent pressGo() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("valdaria.android.metar");
        Activity hello = Robolectric.buildActivity(HelloActivity.class, launch).setup().get();
        final Button go = (Button) hello.findViewById(R.id.hello_button);
        waitFor(go::isEnabled);
        go.performClick();
        return shadowOf(hello).getNextStartedActivity();
    }

    /** The app's start: HelloActivity, Go, then MainActivity set up and showing. */
    public static MainActivity startApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, pressGo()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The text of the snackbar the activity shows, null when none shows. */
    public static String snackbarText(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        return snackbar == null ? null : snackbar.getText().toString();
    }
}
