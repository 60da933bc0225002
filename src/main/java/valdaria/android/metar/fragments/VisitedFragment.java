/*
 * Shows the list of visited airports loaded from DataManager and opens AirportActivity for the row
 * the user taps. onCreate loads the list once. onCreateView and onResume each read the
 * "pref_key_visited_update" preference; when it is true they reload the list, clear the flag
 * through markToUpdate, and push the list into the adapter through onRefresh. The ListView gets a
 * divider header and footer, so click positions are offset by one against mItemsVisited. mList is
 * only assigned in onCreateView, so onResume depends on that having run first.
 */
package valdaria.android.metar.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import valdaria.android.metar.AirportActivity;
import valdaria.android.metar.R;
import valdaria.android.metar.database.DataManager;
import valdaria.android.metar.model.Airport;
import valdaria.android.metar.ui.adapters.VisitedAdapter;

import java.util.ArrayList;

public class VisitedFragment extends Fragment implements IRefreshableFragment {
    private SharedPreferences mPreferences;
    private ArrayList<Airport> mItemsVisited = new ArrayList<>();
    private DataManager mDataManager;
    private VisitedAdapter mAdapter;
    private ListView mList;

    private boolean updateVisited = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataManager = DataManager.getInstance(getContext());
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        mItemsVisited = mDataManager.getAllVisited();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visited, null);

        // On first creation mAdapter is still null, so onRefresh at this point does nothing. The
        // reloaded list still reaches the screen because the adapter below is built from
        // getItemsVisited().
        updateVisited = mPreferences.getBoolean("pref_key_visited_update", false);
        if(updateVisited) {
            mItemsVisited = mDataManager.getAllVisited();
            // Clearing the flag here stops the onResume that follows from reloading the same data
            // a second time.
            mDataManager.markToUpdate("pref_key_visited_update",false);
            onRefresh();
        }
        mAdapter = new VisitedAdapter(getActivity(),getItemsVisited());

        RelativeLayout visitedListEmpty = view.findViewById(R.id.visited_list_empty);
        mList = view.findViewById(R.id.visited_list);
        LinearLayout visitedListDivider = (LinearLayout)inflater.inflate(R.layout.list_view_divider, mList,false);
        mList.addHeaderView(visitedListDivider);
        // A second divider is inflated for the footer because the header instance already belongs
        // to the list.
        visitedListDivider = (LinearLayout)inflater.inflate(R.layout.list_view_divider, mList,false);
        // Passing false makes the footer not selectable, so taps on it never reach the click
        // listener.
        mList.addFooterView(visitedListDivider,null,false);
        mList.setEmptyView(visitedListEmpty);
        // When the wrapped adapter has no rows, the ListView shows visitedListEmpty in place of
        // the list.
        mList.setAdapter(mAdapter);


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //Do nothing if update is not necessary
         updateVisited = mPreferences.getBoolean("pref_key_visited_update", false);
        if(updateVisited) {
            mItemsVisited = mDataManager.getAllVisited();
            mDataManager.markToUpdate("pref_key_visited_update",false);
            onRefresh();
        }
        // The listener is set again on each resume and replaces the previous one.
        mList.setOnItemClickListener(new VisitedItemClickListener());
    }

    protected void updateData(){
        if(getItemsVisited() != null) {
            mAdapter.updateData(getItemsVisited());
        }
    }

    public ArrayList<Airport> getItemsVisited() {
        return mItemsVisited;
    }

    public void setItemsVisited(ArrayList<Airport> items) {
        mItemsVisited = items;
    }

    /**
     * Update content of adapter,
     * usually after refresh from DB
     */
    @Override
    public void onRefresh() {
        // This guard is needed because onRefresh can run before onCreateView has built the
        // adapter, as happens during first creation.
        if(mAdapter != null) {
            mAdapter.updateData(getItemsVisited());
        }
    }

    private class VisitedItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            //Position 0 is the header divider
            if(position < 1) {
                return;
            }
            Intent airportIntent = new Intent(getActivity(), AirportActivity.class);
            //Shift position by one because of the list header
            airportIntent.putExtra("airportId", getItemsVisited().get((position-1)).getId());
            startActivity(airportIntent);
        }
    }
}
