/*
 * Provides the two preference pages for a ViewPager: user settings at index 0 and category
 * settings at index 1. Both fragments are created with the adapter, getItem returns those same
 * instances on every call, and getPageTitle gives the tab labels.
 */
package valdaria.android.metar.ui.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import valdaria.android.metar.fragments.CategoryPreferencesFragment;
import valdaria.android.metar.fragments.UserPreferencesFragment;

/**
 * Pager adapter for preferences activity.
 */
public class PreferencesPagerAdapter extends FragmentPagerAdapter {
    public static final int INDEX_USER_PREFERENCES = 0;
    public static final int INDEX_CATEGORIES_PREFERENCES = 1;
    private final static int FRAGMENTS_AMOUNT = 2;
    /**
     * Created once per adapter, so repeated getItem calls for an index return the same fragment
     * object.
     */
    private UserPreferencesFragment userPreferencesFragment = new UserPreferencesFragment();
    private CategoryPreferencesFragment categoryPreferencesFragment = new CategoryPreferencesFragment();

    /**
     * Instantiates a new Preferences pager adapter.
     *
     * @param fm the fm
     */
    public PreferencesPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public Fragment getItem(int fragmentIndex) {
        Fragment fragment;
        switch (fragmentIndex) {
            case INDEX_CATEGORIES_PREFERENCES:
                fragment = categoryPreferencesFragment;
                break;
            case INDEX_USER_PREFERENCES:
            // Any index other than 1, such as -1 or 5, falls through to the user page.
            default:
                fragment = userPreferencesFragment;
                break;
        }
        return fragment;
    }


    @Override
    public int getCount() {
        return FRAGMENTS_AMOUNT;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // Positions other than 0 and 1 get this empty title.
        String title = new String();
        switch (position) {
            case INDEX_CATEGORIES_PREFERENCES:
                title = "Categories";
                break;
            case INDEX_USER_PREFERENCES:
                title = "User";
                break;
        }
        return title;
    }
}
