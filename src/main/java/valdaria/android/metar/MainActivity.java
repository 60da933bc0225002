/*
 * Builds the app's start screen: a toolbar acting as the action bar, a pager of tabs fed with the
 * favourite and visited airports read from the DataManager singleton, and an options menu whose
 * items each start another screen. The tab strip is bound to the pager, so choosing a tab turns
 * the page and swiping a page selects its tab.
 */
package valdaria.android.metar;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import valdaria.android.metar.database.DataManager;

/**
 * Main screen: Favourites, Nearest and Visited tabs, and a menu reaching the other screens. The
 * tabs reload their own lists when they resume.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DataManager dataManager = DataManager.getInstance(this);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // Both lists are read once, when the activity is created, and handed to the adapter.
        viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager(),
                dataManager.getAllFavourites(), dataManager.getAllVisited()));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager takes the tab titles from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true is what lets the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            startActivity(new Intent(this, SearchActivity.class));
        } else if (id == R.id.action_update) {
            startActivity(new Intent(this, UpdateActivity.class));
        } else if (id == R.id.action_preferences) {
            startActivity(new Intent(this, PreferencesActivity.class));
        } else if (id == R.id.action_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
