/*
 * Shows the airports nearest to the device on a map and in a list inside a bottom sheet, with a
 * header naming one selected airport. Creating the view checks the location permission; once a fix
 * arrives, the nearest airports are loaded, reloaded on a single worker thread and posted back to
 * the main thread, which rebuilds the list and sets up the map markers. A tap on a marker or a
 * list row sets currentHeaderPosition, moves the camera and calls onRefresh, which rebuilds the
 * adapter and animates the header. mNearestItems, mMarkers and currentHeaderPosition share one
 * index: a marker key and a list position both point into mNearestItems.
 */
package valdaria.android.metar.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import valdaria.android.metar.AirportActivity;
import valdaria.android.metar.R;
import valdaria.android.metar.database.DataManager;
import valdaria.android.metar.model.Airport;
import valdaria.android.metar.model.AirportInfo;
import valdaria.android.metar.ui.adapters.AdapterListener;
import valdaria.android.metar.ui.adapters.NearestAdapter;
import valdaria.android.metar.utils.GpsTracker;
import valdaria.android.metar.utils.NetworkStatus;
import valdaria.android.metar.utils.NumberFormatHelper;
import valdaria.android.metar.utils.UnitsConverter;
import valdaria.android.metar.utils.enums.units.VisibilityUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NearestFragment extends Fragment implements AdapterListener {


    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_ACCESS_FINE_LOCATION = 0;
    private ViewGroup mRootView;
    private DataManager mDataManager;
    private LinearLayout mBottomSheet, mNestedScrollView, mHeaderView, mMapContainer, mNoConnection;
    private RecyclerView mList;
    private TextView mHeaderDistance, mHeaderTitle, mHeaderName;
    private SupportMapFragment mSupportMapFragment;
    private BottomSheetBehavior behavior;
    private FloatingActionButton fab;
    private GpsTracker mGpsTracker;
    private Location mCurrentLocation;
    private ExecutorService mExecutor;
    private UnitsConverter mUnitsConverter;
    /**
     * Nearest airports in the order the data manager returns them; list positions, marker keys and
     * header positions all index into this list.
     */
    private ArrayList<Airport> mNearestItems = new ArrayList<>();
    private GoogleMap mGoogleMap;
    private NearestAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Map markers keyed by their index in mNearestItems, so a list click can find the marker for
     * the same airport.
     */
    private HashMap<Integer, Marker> mMarkers = new HashMap<>();
    /**
     * Most airports asked of the data manager per lookup.
     */
    private final int LIMIT_NEAREST = 10;
    private NumberFormatHelper mNumberHelper;
    /**
     * Index into mNearestItems of the airport in the header, also handed to each new adapter.
     */
    private int currentHeaderPosition = 0;
    /**
     * Bound to the looper of the thread that creates the fragment, so nearestRunnable runs there
     * and not on the executor thread.
     */
    private final Handler handler = new Handler();

    public NearestFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataManager = DataManager.getInstance(getContext());
        // Single thread, so nearest lookups run one after another in the order the fixes arrive.
        mExecutor = Executors.newSingleThreadExecutor();
        mUnitsConverter = new UnitsConverter(getContext());
        mNumberHelper = new NumberFormatHelper(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_nearest, container, false);
        mMapContainer = (LinearLayout) mRootView.findViewById(R.id.nearest_map_container);
        mNoConnection = (LinearLayout) mRootView.findViewById(R.id.nearest_no_connection);
        mBottomSheet = (LinearLayout) mRootView.findViewById(R.id.bottom_sheet);
        mList = (RecyclerView) mRootView.findViewById(R.id.nearest_list);
        mHeaderView = (LinearLayout) mRootView.findViewById(R.id.nearest_header);
        // A tap on the header only collapses an expanded sheet; when collapsed, the floating
        // button is the way to expand it.
        mHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
        mHeaderTitle = (TextView) mRootView.findViewById(R.id.nearest_header_title);
        mHeaderName = (TextView) mRootView.findViewById(R.id.nearest_header_name);
        mHeaderDistance = (TextView) mRootView.findViewById(R.id.nearest_header_distance);
        mNestedScrollView = (LinearLayout) mRootView.findViewById(R.id.bottom_sheet);
        // The permission check can start the location lookup at once, so the sheet behavior, list
        // and adapter are set up right after it, before any fix can arrive.
        checkPermission();
        initBottomSheetBehavior();
        initRecyclerView();
        // mNearestItems is normally still empty here; this gives the list an adapter so that
        // onRefresh, which needs mAdapter, works once airports arrive.
        refreshList();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view has to take focus to receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back collapses the sheet but returns false, so the event is not consumed and the
                // activity still handles it as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                    return false;

                }
                return false;
            }
        });

    }

    /**
     * The location updates and the worker thread end with the fragment, so a later fix reaches no
     * destroyed fragment and no thread is left behind.
     */
    @Override
    public void onDestroy() {
        if (mGpsTracker != null) {
            ((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mGpsTracker);
        }
        mExecutor.shutdown();
        super.onDestroy();
    }

    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // getLocation resets mCurrentLocation to null, so the toggle right after it shows the
            // empty-list or no-connection state until a fix arrives and onRefresh toggles again.
            getLocation();
            toggleMapIfConnected();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            // The user denied before, so the rationale is shown in a snackbar that stays until the
            // user taps OK and only then asks again.
            Snackbar.make(mRootView, R.string.permission_access_fine_location_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.dialog_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestPermissions(
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQUEST_ACCESS_FINE_LOCATION);
                        }
                    })
                    .show();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // A cancelled request can deliver an empty result array, so the length is checked before
        // reading the first entry.
        if (requestCode == REQUEST_ACCESS_FINE_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Snackbar.make(mRootView, R.string.permission_accepted,
                    Snackbar.LENGTH_SHORT)
                    .show();
            // Only the lookup is started here; the map container is switched on later by onRefresh
            // once a fix and the airports arrive.
            getLocation();
        } else {
            Snackbar.make(mRootView, R.string.permission_denied,
                    Snackbar.LENGTH_SHORT)
                    .show();
        }
    }

    private void initRecyclerView() {
        mList.setHasFixedSize(true);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mList.setLayoutManager(mLinearLayoutManager);
    }

    private void refreshList() {
        // Returns without change while the fragment is detached, since the adapter needs an
        // activity.
        if (getActivity() != null) {
            // A new adapter is built on every refresh so the current header position reaches it;
            // the list keeps no adapter state between refreshes.
            mAdapter = new NearestAdapter(getActivity(), getItems(), this, currentHeaderPosition);
            mList.setAdapter(mAdapter);
        }
    }

    private void initBottomSheetBehavior() {

        behavior = BottomSheetBehavior.from(mBottomSheet);
        fab = (FloatingActionButton) mRootView.findViewById(R.id.fab);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The floating button only expands the sheet, so it is hidden while expanded and
                // shown again with its icon on collapse.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    fab.hide();
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    fab.setImageResource(R.drawable.ic_more_nearest);
                    fab.show();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
    }

    private void setMap() {
        // Reuses a map fragment already in the layout; only when none is found is a new one
        // created and put in place.
        mSupportMapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.nearest_map));
        if (mSupportMapFragment == null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            mSupportMapFragment = SupportMapFragment.newInstance();
            ft.replace(R.id.nearest_map, mSupportMapFragment).commit();
        }
        if (mSupportMapFragment != null) {
            mSupportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    if (googleMap != null) {
                        mGoogleMap = googleMap;
                        googleMap.getUiSettings().setAllGesturesEnabled(true);
                        googleMap.getUiSettings().setZoomControlsEnabled(false);

                        try {
                            // Throws SecurityException when the location permission is missing;
                            // the map then works without the my-location layer.
                            googleMap.setMyLocationEnabled(true);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick(Marker marker) {
                                // Marker ids look like "m<index>", the index matching the list position
                                int position = Integer.parseInt(marker.getId().split("m")[1]);
                                Intent intent = new Intent(getContext(), AirportActivity.class);
                                // Opens the details screen of the airport at that list position by
                                // passing its id.
                                intent.putExtra("airportId", mNearestItems.get(position).getId());
                                startActivity(intent);
                            }
                        });
                        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                // The marker id yields its index into mNearestItems, the same
                                // index as the list row.
                                int position = Integer.parseInt(marker.getId().split("m")[1]);
                                currentHeaderPosition = position;
                                moveCamera(mNearestItems.get(position));
                                onRefresh();
                                // Returning false keeps the map's default behavior of centering on
                                // the marker and showing its info window.
                                return false;
                            }
                        });
                        // Markers are added only on the first ready map that has airports; later
                        // calls find mMarkers filled and only set the listeners again.
                        if (!mNearestItems.isEmpty()) {
                            if (mMarkers.isEmpty()) {
                                mMarkers.clear();
                                // Uses the size of mNearestItems; marker i is stored under key i
                                // so list positions and markers stay matched.
                                int nearestItemsSize = getItems().size();
                                for (int i = 0; i < nearestItemsSize; i++) {
                                    AirportInfo info = mNearestItems.get(i).getInfo();
                                    LatLng markerPosition = new LatLng(info.getLatitude(), info.getLongitude());
                                    String title = info.getICAO() + " / " + info.getIATA();
                                    String snippet = info.getName();
                                    Marker marker = googleMap.addMarker(new MarkerOptions()
                                            .snippet(snippet)
                                            .position(markerPosition)
                                            .title(title)
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_airport)));
                                    mMarkers.put(i, marker);
                                    // The first airport centers the camera at zoom 6 without
                                    // animation and has its info window opened.
                                    if (i == 0) {
                                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                                .target(markerPosition)
                                                .zoom(6)
                                                .build();
                                        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                                        googleMap.moveCamera(cameraUpdate);
                                        marker.showInfoWindow();
                                    }
                                }
                                // The sheet and its button are shown only when a network
                                // connection is reported at this moment.
                                if (NetworkStatus.isConnectedOrConnecting(getActivity())) {
                                    mBottomSheet.setVisibility(View.VISIBLE);
                                    fab.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            });

        }
    }

    /**
     * Animates, unlike the jump in setMap, to the airport at the same zoom 6 as the first camera
     * position.
     */
    private void moveCamera(Airport airport) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(airport.getInfo().getLatitude(), airport
                        .getInfo().getLongitude()))
                .zoom(6)
                .build();
        mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void onClick(int position) {
        Airport airport = mNearestItems.get(position);
        mMarkers.get(position).showInfoWindow();
        moveCamera(airport);
        currentHeaderPosition = position;
        onRefresh();
    }

    public ArrayList<Airport> getItems() {
        return mNearestItems;
    }

    public void setItems(ArrayList<Airport> items) {
        mNearestItems = items;
    }

    private void toggleMapIfConnected() {
        LinearLayout noItems = (LinearLayout) mRootView.findViewById(R.id.nearest_list_empty);
        // Four cases: online with a fix shows the map and hides both messages; offline with a fix
        // shows the no-connection view; online without a fix shows only the empty-list view;
        // offline without a fix shows the no-connection view. The offline cases leave the
        // empty-list view as it was.
        if (NetworkStatus.isConnectedOrConnecting(getActivity()) && mCurrentLocation != null) {
            mMapContainer.setVisibility(View.VISIBLE);
            mNoConnection.setVisibility(View.GONE);
            noItems.setVisibility(View.GONE);

        } else if (!NetworkStatus.isConnectedOrConnecting(getActivity()) && mCurrentLocation != null) {
            mMapContainer.setVisibility(View.GONE);
            mNoConnection.setVisibility(View.VISIBLE);
        } else if (NetworkStatus.isConnectedOrConnecting(getActivity()) && mCurrentLocation == null) {
            mMapContainer.setVisibility(View.GONE);
            mNoConnection.setVisibility(View.GONE);
            noItems.setVisibility(View.VISIBLE);
        } else {
            mMapContainer.setVisibility(View.GONE);
            mNoConnection.setVisibility(View.VISIBLE);
        }
    }

    public void onRefresh() {

        // Does nothing until onCreateView has built the adapter.
        if (mAdapter != null) {

            toggleMapIfConnected();
            refreshList();
            setHeader(currentHeaderPosition);
        }
    }

    /**
     * Last header position drawn; -1 lets the first call through, and equal positions later are
     * skipped, which also skips the peek height update.
     */
    private int oldPosition = -1;

    private void setHeader(final int headerPosition) {
        // Example: two refreshes with position 3 fade and refill the header once; a switch to 5
        // runs the animation again.
        if (oldPosition != headerPosition) {
            oldPosition = headerPosition;
            if (!(mNearestItems.isEmpty())) {

                // Stored distance converted from M to KM; first holds the number, second the unit
                // whose short string is appended to the text.
                Pair<Double, VisibilityUnit> distance = mUnitsConverter
                        .distance(mNearestItems.get(headerPosition).getDistance(), VisibilityUnit.M, VisibilityUnit.KM);

                // Fades the three header texts out from 1 to 0; the new text is set only at the
                // end, so the old text never changes while visible.
                ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        mHeaderDistance.setAlpha(value);
                        mHeaderTitle.setAlpha(value);
                        mHeaderName.setAlpha(value);
                    }

                });

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setInterpolator(new LinearInterpolator());
                animatorSet.play(animator);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Title is ICAO and IATA joined by " / ", like the marker titles on the
                        // map.
                        mHeaderTitle.setText(mNearestItems.get(headerPosition).getInfo().getICAO() + " / " + mNearestItems.get(headerPosition).getInfo().getIATA());
                        mHeaderName.setText(mNearestItems.get(headerPosition).getInfo().getName());
                        mHeaderDistance.setText(mNumberHelper.formatDistance(distance.first) + distance.second.getShortString());
                        // The new text can change the header height, so the peek height is
                        // recomputed and the texts faded back in.
                        setHeaderHeight();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animatorSet.start();

            } else {
                Log.e("NearestFragment", "setHeader: NearestList is empty!");
                // With no airports only the peek height is set from the header as it stands.
                setHeaderHeight();
            }
        }
    }

    private void setHeaderHeight() {
        // The sheet is collapsed first so the peek height animation is what the user sees.
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        final int current = behavior.getPeekHeight();
        // Posted so the header is measured after the new text has gone through layout; measuring
        // at once could give the old height.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                int target = mHeaderView.getMeasuredHeight();

                ValueAnimator slideAnimator = ValueAnimator
                        .ofInt(current, target);

                slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer value = (Integer) animation.getAnimatedValue();
                        // Each frame sets a new peek height and asks the sheet for layout, so it
                        // slides from the old height to the header height.
                        behavior.setPeekHeight(value);
                        mBottomSheet.requestLayout();

                    }

                });

                ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        mHeaderDistance.setAlpha(value);
                        mHeaderTitle.setAlpha(value);
                        mHeaderName.setAlpha(value);
                    }

                });

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setInterpolator(new LinearInterpolator());
                // Sliding first and fading in after, so the texts appear once the sheet has
                // reached its new height.
                animatorSet.playSequentially(slideAnimator, animator);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mHeaderTitle.setVisibility(View.VISIBLE);
                        mHeaderName.setVisibility(View.VISIBLE);
                        mHeaderDistance.setVisibility(View.VISIBLE);
                        // Collapsed again so the sheet settles at the new peek height.
                        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animatorSet.start();
            }
        });
    }

    private void getLocation() {

        // A new tracker is made on each call and kept in mGpsTracker so onDestroy can stop its
        // updates.
        mGpsTracker = new GpsTracker(getContext());
        // Cleared so the map stays hidden until this lookup gives a fix; when the tracker cannot
        // get a location, nothing else happens and it stays null.
        mCurrentLocation = null;
        if (mGpsTracker.canGetLocation()) {
            final ProgressDialog dialog = new ProgressDialog(getContext(), R.style.MetarTheme_AlertDialog);
            dialog.setIndeterminate(true);
            dialog.setMessage(getActivity().getString(R.string.waiting_for_location));
            dialog.show();
            mGpsTracker.setOnLocationReadyListener(new GpsTracker.OnLocationReadyListener() {
                @Override
                public void onLocationReady(Location location) {
                    mCurrentLocation = location;
                    dialog.dismiss();
                    // The nearest airports are first read on the main thread, right away with the
                    // fix, before the worker reads them again.
                    setItems(mDataManager
                                    .getNearestAirports(mCurrentLocation, LIMIT_NEAREST)
                    );

                    mExecutor.execute(new NearestThread());
                }
            });
            mGpsTracker.requestLocationUpdates();
        }
    }

    /**
     * Runs on the main thread after NearestThread has loaded the airports: rebuilds the list and
     * header, then adds map markers.
     */
    final Runnable nearestRunnable = new Runnable() {
        @Override
        public void run() {

            updateNearest();
            setMap();
        }
    };

    private void updateNearest() {
        // Sets the list to itself; the items already in mNearestItems are the ones shown.
        setItems(mNearestItems);
        refreshList();
        onRefresh();
    }

    /**
     * Reads the nearest airports for the current fix on the executor thread and hands the UI
     * update to the main thread through handler.
     */
    private class NearestThread implements Runnable {

        @Override
        public void run() {

            mNearestItems = mDataManager
                    .getNearestAirports(mCurrentLocation, LIMIT_NEAREST);
            handler.post(nearestRunnable);
        }
    }
}
