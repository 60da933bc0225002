/*
 * Checks the About screen opened from the main menu: its support button starts a mail chooser
 * addressed to the support string, and each link button starts a view intent for its page.
 * Robolectric records started intents instead of launching them, so each is read back and
 * inspected.
 */
package valdaria.android.metar;

import android.app.Activity;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The About screen from the main screen's menu: the support mail and the link buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Rule
    public final AppTestSupport.ServerRule mServer = new AppTestSupport.ServerRule();



    @Test
    public void supportMailAndLinksStartTheirIntents() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        shadowOf(main).clickMenuItem(R.id.action_about);
        // The menu click only records the intent; the About activity is built from that same
        // intent.
        Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();

        about.findViewById(R.id.about_button_support).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the mail intent in its EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {about.getString(R.string.valdaria_support_mail)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // The two arrays run in parallel: the button at index i must open the page at index i.
        int[] buttons = {R.id.about_button_flightstats, R.id.about_button_flugzeuginfo,
                R.id.about_button_ourairports, R.id.about_button_noaa};
        String[] urls = {"http://www.flightstats.com/go/Home/home.do", "http://www.flugzeuginfo.net/",
                "http://www.ourairports.com/", "http://www.aviationweather.gov"};
        for (int i = 0; i < buttons.length; i++) {
            about.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // before the next.
            Intent link = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(urls[i], link.getDataString());
        }
    }
}
