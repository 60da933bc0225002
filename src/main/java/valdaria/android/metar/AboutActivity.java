/*
 * Shows the about screen, with a toolbar whose up arrow is enabled, a support button that opens an
 * email chooser with the recipient, subject and body filled in, and four link buttons that each
 * open a fixed web address. Each link button gets its own LinkListener holding its address.
 */
package valdaria.android.metar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class AboutActivity extends AppCompatActivity {

    private static final String URL_FLIGHTSTATS = "http://www.flightstats.com/go/Home/home.do";
    private static final String URL_FLUGZEUGINFO = "http://www.flugzeuginfo.net/";
    private static final String URL_OURAIRPORTS = "http://www.ourairports.com/";
    private static final String URL_NOAA = "http://www.aviationweather.gov";
    private static final String URL_VALDARIA = "http://www.company.example/pl/Poland/";

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // getSupportActionBar only returns this toolbar after setSupportActionBar above, so these
        // calls must come after it.
        getSupportActionBar().setTitle(R.string.title_activity_about);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.about_button_support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with EXTRA_EMAIL as a one-element array fills the recipient field in
                // the mail app that is picked.
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getString(R.string.valdaria_support_mail) });
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "METAR Weather Map");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Type your message" );
                // The message/rfc822 type limits the chooser to apps that can handle mail rather
                // than every sharing target.
                emailIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(emailIntent, "Choose an email client:"));
            }
        });
        findViewById(R.id.about_button_flightstats).setOnClickListener(new LinkListener(URL_FLIGHTSTATS));
        findViewById(R.id.about_button_flugzeuginfo).setOnClickListener(new LinkListener(URL_FLUGZEUGINFO));
        findViewById(R.id.about_button_ourairports).setOnClickListener(new LinkListener(URL_OURAIRPORTS));
        findViewById(R.id.about_button_noaa).setOnClickListener(new LinkListener(URL_NOAA));
    }

    /**
     * As an inner class it can call the enclosing activity's startActivity. The system picks the
     * app that shows the ACTION_VIEW address.
     */
    private class LinkListener implements View.OnClickListener {
        private String url;

        LinkListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }
}
