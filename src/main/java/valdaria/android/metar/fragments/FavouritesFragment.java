/*
 * Shows the user's favourite airports in a list and refreshes their weather reports. The airports
 * come from DataManager. A download is queued on a single background thread when the user swipes,
 * or on view creation or resume when the conditions checked there hold. The worker fetches METARs
 * and TAFs for the list, pairs them with airports by ICAO code, saves the airports and posts
 * updateRunnable to the handler. On the main thread, that runnable reinterprets each report into a
 * flight rule category and pushes the list to the adapter. mFavouritesItems and threadRunning are
 * shared between these steps.
 */
package valdaria.android.metar.fragments;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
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
import valdaria.android.metar.model.metar.Metar;
import valdaria.android.metar.model.taf.Taf;
import valdaria.android.metar.ui.adapters.FavouritesAdapter;
import valdaria.android.metar.utils.NetworkStatus;
import valdaria.android.metar.utils.exceptions.MetarNotFoundException;
import valdaria.android.metar.utils.exceptions.TafNotFoundException;
import valdaria.android.metar.utils.interpretes.FlightRuleInterpreter;
import valdaria.android.metar.utils.interpretes.MetarInterpreter;
import valdaria.android.metar.utils.network.BasicDownloader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FavouritesFragment extends Fragment implements IRefreshableFragment {

    private ListView mList;
    /**
     * This is the list the adapter shows and the worker updates. Reloads replace it with a new
     * list from DataManager.
     */
    private ArrayList<Airport> mFavouritesItems = new ArrayList<>();
    /**
     * While this is non-null, item clicks are ignored, and updateData ends it.
     */
    private ActionMode mActionMode;
    private DataManager mDataManager;
    private FavouritesAdapter mAdapter = null;
    private SharedPreferences mPreferences;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ExecutorService mExecutor;

    /**
     * When true, onCreateView and onResume queue a download no matter what the other conditions
     * are; updateWeather clears it.
     */
    protected boolean forceUpdate = false;
    /**
     * Read from preferences in onResume. While true, isObsolete returns true without checking any
     * timestamps.
     */
    private boolean updateFavourites = false;
    private boolean downloadOnStart;
    /**
     * Set when a download is queued and cleared by updateRunnable. While it is set, onResume skips
     * its own redraw, because the finished download will redraw the list.
     */
    private boolean threadRunning = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     * updateRunnable touches views, so that has to be the main thread.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataManager = DataManager.getInstance(getContext());
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // With one worker thread, queued downloads run one after another in order, so two
        // refreshes never overlap.
        mExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onDestroy() {
        // Queued downloads still finish; the worker thread then ends with the fragment.
        mExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mFavouritesItems = mDataManager.getAllFavourites();
        //check user preference if we should download newest weather information
        downloadOnStart = mPreferences.getBoolean("pref_key_user_download_on_start", false);
        // Because && binds tighter than ||, forceUpdate alone starts a download. For example, with
        // forceUpdate true, no network and an empty list, updateWeather still runs.
        if (downloadOnStart && !mFavouritesItems.isEmpty() && NetworkStatus.isConnected(getContext()) && isObsolete() || forceUpdate)
            updateWeather();
        // The adapter gets the same list object that the worker will later fill.
        mAdapter = new FavouritesAdapter(getActivity(),getItems());
        View view = inflater.inflate(R.layout.fragment_favourites, null);
        RelativeLayout emptyView = (RelativeLayout) view.findViewById(R.id.favourites_list_empty);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshing_list);
        // A swipe downloads the favourites held at that moment, even if the list was empty when
        // the view was built.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateWeather();
            }
        });
        mList = (ListView) view.findViewById(R.id.favourites_list);
        // The header and footer are divider rows. The header is added as selectable and takes
        // position 0, which is why the click listener skips position 0 and subtracts one. The
        // footer is added as not selectable, so it gets no item clicks.
        LinearLayout header = (LinearLayout) inflater.inflate(R.layout.list_view_divider, mList, false);
        mList.addHeaderView(header);
        LinearLayout footer = (LinearLayout) inflater.inflate(R.layout.list_view_divider, mList, false);
        mList.addFooterView(footer, null, false);

        mList.setEmptyView(emptyView);
        mList.setAdapter(mAdapter);
        return view;
    }

    public ArrayList<Airport> getItems() {
        return mFavouritesItems;
    }

    /**
     * This only swaps the reference; the adapter sees the new list after onRefresh.
     */
    public void setItems(ArrayList<Airport> items) {
        this.mFavouritesItems = items;
    }

    /**
     * The flags are set on the main thread right after queuing. updateRunnable, which clears
     * threadRunning, is also posted to the main thread, so it cannot run before this method
     * returns.
     */
    private void updateWeather() {
        mExecutor.execute(new UpdateThread());
        forceUpdate = false;
        threadRunning = true;
    }

    /**
     * Returns true when any favourite has lastUpdate 0 (never fetched) or a lastUpdate older than
     * five minutes. For example, an update 6 minutes ago gives 360000 > 300000, which is true; one
     * 4 minutes ago gives false for that airport. An empty list gives false.
     */
    private boolean isObsolete() {
        if (!updateFavourites) {
            long now = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
            long timeSpan5min = 5 * 60 * 1000;
            boolean obsolete = false;

            for (int i = 0; i < mFavouritesItems.size(); i++) {
                Airport airport = mFavouritesItems.get(i);
                if ((airport.getLastUpdate() != 0) && ((now - airport.getLastUpdate()) > timeSpan5min)) {
                    return true;
                } else if (airport.getLastUpdate() == 0) {
                    return true;
                }
            }
            return obsolete;
        }
        else
            return true;
    }

    @Override
    public void onRefresh() {
        // Before onCreateView has built the adapter, this does nothing.
        if (mAdapter != null) {
            mAdapter.updateData(getItems());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //update only if it is needed (update marked in preferences or forced update)
        updateFavourites = mPreferences.getBoolean("pref_key_favourites_update", false);
        if (updateFavourites) {
            mFavouritesItems = mDataManager.getAllFavourites();
            // Passes false for the same key, so the reload is not repeated on the next resume.
            mDataManager.markToUpdate("pref_key_favourites_update", false);
        }

        // Same precedence as in onCreateView. If nothing is downloaded and no download is pending,
        // the list is reinterpreted and redrawn right away.
        if (updateFavourites && !mFavouritesItems.isEmpty() && NetworkStatus.isConnected(getContext()) && isObsolete() || forceUpdate) {
            updateWeather();
        }
        else if (!threadRunning) {
            updateUI();
        }

        // A new listener replaces the previous one on every resume.
        mList.setOnItemClickListener(new FavouritesItemClickListener());
    }

    /**
     * Passes the current items to the adapter and ends an active action mode.
     */
    protected void updateData() {
        if (getItems() != null) {
            mAdapter.updateData(getItems());
            if (mActionMode != null) {
                mActionMode.invalidate();
            }
        }
        // This runs whether or not the items are null, so any open action mode always ends here.
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * Function that updates the UI
     */
    private void updateUI() {
        // The activity is checked on each pass because the fragment can be detached while looping.
        // In that case, the remaining airports stay unprocessed and the adapter is not refreshed.
        for (int i = 0; i < mFavouritesItems.size(); i++) {
            Context context = getActivity();
            if (context == null) {
                return;
            }
            Airport airport = mFavouritesItems.get(i);
            //update METAR
            MetarInterpreter metarInterpreter = new MetarInterpreter(context, airport.getMetar());
            airport.setMetar(metarInterpreter.processBasics());

            //update Flight Rule Category
            FlightRuleInterpreter flightRuleInterpreter = new FlightRuleInterpreter(context, airport.getMetar());
            // This runs after setMetar, so the flight rule is derived from the METAR just
            // processed by processBasics.
            airport.setFlightRule(flightRuleInterpreter.processMetar());
            mFavouritesItems.set(i, airport);
        }
        setItems(mFavouritesItems);
        onRefresh();
    }

    /**
     * Updates weather on {@code Thread}
     */
    private class UpdateThread implements Runnable {

        @Override
        public void run() {
            // Taken once, so every airport in this run gets the same timestamp.
            long now = System.currentTimeMillis();
            // The list is read once too: a reload on the main thread replaces mFavouritesItems,
            // and this run keeps to the list it started with.
            ArrayList<Airport> favourites = mFavouritesItems;
            boolean matchMetars, matchTafs;
            matchMetars = true;
            matchTafs = true;
            LinkedList<Metar> metars = new LinkedList<>();
            try {
                metars = BasicDownloader.getMetars(favourites);
            } catch (MetarNotFoundException e) {
                // On failure the list stays empty, and only the TAFs are applied. If both
                // downloads fail, nothing is saved and no timestamps change.
                matchMetars = false;
            }
            LinkedList<Taf> tafs = new LinkedList<>();
            try {
                tafs = BasicDownloader.getTafs(favourites);
            } catch (TafNotFoundException e) {
                matchTafs = false;
            }

            //whether found any METAR or TAF
            if (matchMetars || matchTafs) {
                Metar metar = new Metar();
                Taf taf = new Taf();
                for (int i = 0; i < favourites.size(); i++) {
                    Airport airport = favourites.get(i);
                    String icao = airport.getInfo().getICAO();
                    boolean hasMetarMatch = false;
                    boolean hasTafMatch = false;
                    // The search is case-insensitive. A matched report is removed, so each
                    // downloaded report goes to the first airport with that code; a second
                    // favourite with the same ICAO finds nothing.
                    ListIterator<Metar> iterator = metars.listIterator();
                    while (iterator.hasNext()) {
                        // After a failed search this still holds the last report inspected, so it
                        // is only applied when hasMetarMatch is true.
                        metar = iterator.next();
                        if (icao.equalsIgnoreCase(metar.getICAO())) {
                            hasMetarMatch = true;
                            iterator.remove();
                            break;
                        }
                    }

                    ListIterator<Taf> tafIterator = tafs.listIterator();
                    while (tafIterator.hasNext()) {
                        taf = tafIterator.next();
                        if (icao.equalsIgnoreCase(taf.getICAO())) {
                            hasTafMatch = true;
                            tafIterator.remove();
                            break;
                        }
                    }

                    if (hasMetarMatch)
                        airport.setMetar(metar);
                    if (hasTafMatch)
                        airport.setTaf(taf);
                    // The timestamp is set even when no report matched, so isObsolete treats that
                    // airport as fresh for the next five minutes.
                    airport.setLastUpdate(now);
                    if (hasMetarMatch || hasTafMatch)
                        favourites.set(i, airport);
                }
                // All favourites are written back, including those whose reports did not change.
                mDataManager.updateAirports(favourites);
            }
            // Views may only be touched on the main thread, so the redraw goes through the
            // handler. It runs when nothing was found too, to show the list and end the refresh.
            handler.post(updateRunnable);
        }
    }

    /**
     * Listener that works when an item has been clicked and starts detailed view
     */
    private class FavouritesItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position 0 is the header divider, not an airport
            if (mActionMode == null && position > 0) {
                Intent intent = new Intent(getActivity(), AirportActivity.class);
                //Notice: add position-1 because list view has added header
                intent.putExtra("airportId", getItems().get(position - 1).getId());
                // Shared-element scene transitions exist from Lollipop on; older versions start
                // the activity without them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String transitionName = getString(R.string.favourite_item);
                    View viewStart = view.findViewById(R.id.shared_item);
                    ActivityOptions options =
                            ActivityOptions.makeSceneTransitionAnimation(getActivity(), viewStart, transitionName);
                    startActivity(intent, options.toBundle());
                }
                else {
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Runs on the main thread after every download: it reinterprets the reports, clears
     * threadRunning and stops the spinner. The isRefreshing check covers downloads started from
     * onCreateView or onResume, where no swipe started the spinner.
     */
    final Runnable updateRunnable =
            new Runnable() {
                @Override
                public void run() {
                    updateUI();
                    threadRunning = false;
                    if (mSwipeRefreshLayout.isRefreshing())
                        mSwipeRefreshLayout.setRefreshing(false);
                }
            };

}
