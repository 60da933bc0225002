/*
 * Launches the app from its launcher intent, waits for the start screen's Go button to be enabled,
 * presses it and builds the main screen from the captured intent, saving a PNG of each screen on
 * the way. The server from AppTestSupport.startServer is stopped in a finally block, so it shuts
 * down whether or not a step fails. Native graphics mode lets shot draw real pixels instead of
 * blank bitmaps.
 */
package valdaria.android.metar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import valdaria.android.metar.stub.DataServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: launches the app as the launcher would, under Robolectric, with the data
 * server stand-in on this machine, presses Go and leaves MainActivity showing. It saves a picture
 * of each screen under target/ and prints their paths.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        DataServer server = AppTestSupport.startServer();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("valdaria.android.metar");
            Activity hello = Robolectric.buildActivity(HelloActivity.class, launch).setup().get();
            Button go = (Button) hello.findViewById(R.id.hello_button);
            // Go stays disabled until the start screen has filled the database, so the test polls
            // for it.
            AppTestSupport.waitFor(go::isEnabled);
            shot(hello, "target/start-hello.png");

            go.performClick();
            // Robolectric records the started activity instead of running it, so the main screen
            // is built from this intent.
            Intent next = shadowOf(hello).getNextStartedActivity();
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
            shadowOf(Looper.getMainLooper()).idle();
            shot(main, "target/start-main.png");
        } finally {
            AppTestSupport.stopServer(server);
        }
    }

    /**
     * Draws the decor view into a bitmap the size of the laid-out window and writes it as PNG; the
     * quality value of 100 is ignored, since PNG is lossless.
     */
    static void shot(Activity activity, String path) throws Exception {
        View v = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("Screen saved: " + Paths.get(path).toAbsolutePath());
    }
}
