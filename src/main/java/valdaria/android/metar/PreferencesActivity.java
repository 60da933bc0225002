/*
 * Shows the preference pages in a swipeable pager with a matching tab strip, under a toolbar
 * titled Preferences whose up arrow closes the screen.
 */
package valdaria.android.metar;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import valdaria.android.metar.ui.adapters.PreferencesPagerAdapter;

/**
 * Hosts the preference pages: units and flight categories, one tab each.
 */
public class PreferencesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Preferences");
        // The home button is enabled and drawn as an up arrow; a press on it reaches
        // onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The pages are framework fragments, so they go to the framework fragment manager.
        viewPager.setAdapter(new PreferencesPagerAdapter(getFragmentManager()));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tabs take their titles from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing returns to whichever screen started this one, instead of starting a parent
            // screen anew.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
