/*
 * Feeds a pager with three airport tabs. The favourites and visited tabs get their lists at
 * construction, while the nearest tab gets its list later through updateNearestItems. Titles come
 * from getPageTitle, and the tab count is fixed at FRAGMENTS_AMOUNT.
 */
package valdaria.android.metar;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import valdaria.android.metar.fragments.FavouritesFragment;
import valdaria.android.metar.fragments.NearestFragment;
import valdaria.android.metar.fragments.VisitedFragment;
import valdaria.android.metar.model.Airport;

import java.util.ArrayList;

/**
 * Three fixed tabs. The fragments are created in the constructor, and getItem returns those same
 * instances; instantiateItem then keeps the fragment each position really shows, which after a
 * recreation is the one the manager restored.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {
    /**
     * Tab positions. They key the fragments array and must stay below FRAGMENTS_AMOUNT.
     */
    private static final int INDEX_FAVOURITES = 0;
    private static final int INDEX_NEAREST = 1;
    private static final int INDEX_VISITED = 2;
    private static final int FRAGMENTS_AMOUNT = 3;
    private SparseArray<Fragment> fragments = new SparseArray<>();

    public SectionsPagerAdapter(FragmentManager fm, ArrayList<Airport> favouritesItems, ArrayList<Airport> visitedItems) {
        super(fm);

        FavouritesFragment fragmentFavourites = new FavouritesFragment();
        fragmentFavourites.setItems(favouritesItems);
        fragments.put(INDEX_FAVOURITES, fragmentFavourites);

        NearestFragment fragmentNearest = new NearestFragment();
        fragments.put(INDEX_NEAREST, fragmentNearest);

        VisitedFragment fragmentVisited = new VisitedFragment();
        fragmentVisited.setItemsVisited(visitedItems);
        fragments.put(INDEX_VISITED, fragmentVisited);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = new String();

        // Any position outside 0 to 2 falls into the default branch and is titled "Favourites".
        switch (position) {
            case INDEX_FAVOURITES:
            default:
                title = "Favourites";
                break;
            case INDEX_NEAREST:
                title = "Nearest";
                break;
            case INDEX_VISITED:
                title = "Visited";
                break;
        }
        return title;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns the fragment the FragmentManager already holds for this position if there
        // is one, and calls getItem only otherwise.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return FRAGMENTS_AMOUNT;
    }

    /**
     * Casts the fragment stored at the nearest position. It therefore updates whichever instance
     * instantiateItem last recorded there, or the constructor's instance if the pager has not yet
     * instantiated that tab.
     */
    public void updateNearestItems(ArrayList<Airport> nearestAirports) {
        ((NearestFragment) fragments.get(INDEX_NEAREST)).setItems(nearestAirports);
    }
}
