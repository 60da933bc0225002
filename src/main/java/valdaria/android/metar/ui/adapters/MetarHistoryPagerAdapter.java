/*
 * Shows a history of METARs as pages in a ViewPager, with one MetarHistoryFragment per METAR. Each
 * page is titled by the hour value at the same position in a second list. Both lists are the
 * caller's own, not copies, and the titles list needs at least as many entries as the METAR list.
 */
package valdaria.android.metar.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import valdaria.android.metar.fragments.MetarHistoryFragment;
import valdaria.android.metar.model.metar.Metar;

import java.util.LinkedList;

public class MetarHistoryPagerAdapter extends FragmentPagerAdapter {

	private LinkedList<Metar> mMetarHistory;
	private LinkedList<Integer> mMetarHistoryTitles;

	public MetarHistoryPagerAdapter(FragmentManager supportFragmentManager, LinkedList<Metar> metarHistory,
			LinkedList<Integer> metarHistoryTitles) {
		super(supportFragmentManager);
		this.mMetarHistory = metarHistory;
		this.mMetarHistoryTitles = metarHistoryTitles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A title value of 3 gives the page title "3h ago".
		return String.valueOf(mMetarHistoryTitles.get(position)) + "h ago";
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment exists yet for the position.
		MetarHistoryFragment fragment = new MetarHistoryFragment();
		fragment.setMetar(this.mMetarHistory.get(position));
		return fragment;
	}

	@Override
	public int getCount() {
		return this.mMetarHistory.size();
	}

}
