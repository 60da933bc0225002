/*
 * Shows one airport as a pin on a Google map, plus the user's own location layer when allowed. The
 * airport comes from the first id in the "airportIds" long-array extra and also sets the toolbar
 * title. All map work waits on the fine-location permission. checkPermission either runs
 * getLocation, setMap and toggleMapIfConnected at once or requests the permission, and
 * onRequestPermissionsResult runs the same three on a grant. The map is set up later in a
 * getMapAsync callback, while toggleMapIfConnected swaps between the map container and a
 * no-connection message.
 */
package valdaria.android.metar;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import valdaria.android.metar.database.DataManager;
import valdaria.android.metar.model.Airport;
import valdaria.android.metar.utils.GpsTracker;
import valdaria.android.metar.utils.NetworkStatus;

public class MapActivity extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only on results
     * carrying this value.
     */
    private final static int REQUEST_ACCESS_FINE_LOCATION = 0;
    /**
     * Holds the activity so the anonymous click listener, where 'this' means the listener, can
     * pass the activity to requestPermissions.
     */
    private Activity mapActivity;
    private Airport mAirport;
    private TextView mNoConnection;
    private FrameLayout mMapContainer;
    private SupportMapFragment mSupportMapFragment;
    private DataManager mDataManager;

    private Location mCurrentLocation;

    public MapActivity() {
        this.mapActivity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        Intent intent = getIntent();
        mDataManager = DataManager.getInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (intent.hasExtra("airportIds")) {
            long[] airportIds = intent.getLongArrayExtra("airportIds");
            // Only the first id of the array is read.
            mAirport = mDataManager.getAirportById(airportIds[0]);
            getSupportActionBar().setTitle(mAirport.getInfo().getICAO() + " / " + mAirport.getInfo().getIATA() + " / " + mAirport.getInfo().getName());
        }

        mMapContainer = (FrameLayout) findViewById(R.id.airport_map_container);
        mNoConnection = (TextView) findViewById(R.id.airport_no_connection);

        checkPermission();
    }

    private void checkPermission() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Do we have the permission?
            getLocation();
            // The location is fetched before the map is set up; both run here only because the
            // permission is already granted.
            setMap();
            toggleMapIfConnected();
        } else {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                // An indefinite snackbar stays until its OK action is tapped, and only that tap
                // sends the permission request.
                Snackbar.make(findViewById(R.id.airport_map_container), R.string.permission_access_fine_location_rationale,
                        Snackbar.LENGTH_INDEFINITE).setAction(R.string.dialog_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { // request perm
                        ActivityCompat.requestPermissions(mapActivity,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                REQUEST_ACCESS_FINE_LOCATION);
                    }
                }).show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(mapActivity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_ACCESS_FINE_LOCATION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only the first result is checked, since a single permission was requested; an empty
        // array from an interrupted request counts as a denial.
        if (requestCode == REQUEST_ACCESS_FINE_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Snackbar.make(findViewById(R.id.airport_map_container), R.string.permission_accepted,
                    Snackbar.LENGTH_SHORT).show();
            getLocation();
            setMap();
            toggleMapIfConnected();

        } else {
            Snackbar.make(findViewById(R.id.airport_map_container), R.string.permission_denied,
                    Snackbar.LENGTH_SHORT).show();
        }
    }

    private void getLocation() {
        GpsTracker gpsTracker = new GpsTracker(this);
        // Cleared first so a failed lookup leaves no earlier location behind.
        mCurrentLocation = null;
        if (gpsTracker.canGetLocation()) {
            mCurrentLocation = gpsTracker.init();
        } else {
            Snackbar.make(findViewById(R.id.airport_map_container), R.string.airport_map_no_location,
                    Snackbar.LENGTH_SHORT).show();
        }
    }


    /**
     * Connectivity is checked only at this call; the views are not switched again if the network
     * changes later.
     */
    private void toggleMapIfConnected() {
        if (NetworkStatus.isConnectedOrConnecting(this)) {
            mMapContainer.setVisibility(View.VISIBLE);
            mNoConnection.setVisibility(View.GONE);
        } else {
            mMapContainer.setVisibility(View.GONE);
            mNoConnection.setVisibility(View.VISIBLE);
        }
    }

    private void setMap() {
        // The fragment is taken from the inflated layout by id rather than created here.
        mSupportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.airport_map);

        mSupportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                if (googleMap != null) {
                    googleMap.getUiSettings().setAllGesturesEnabled(true);
                    googleMap.getUiSettings().setZoomControlsEnabled(false);

                    try {
                        // Enabling the my-location layer throws SecurityException without the
                        // location permission; the exception is caught and printed, so the marker
                        // and camera steps still run.
                        googleMap.setMyLocationEnabled(true);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }

                    // The pin sits at the airport's coordinates, with "ICAO / IATA" as its title
                    // and the airport name as its snippet.
                    googleMap.addMarker(new MarkerOptions()
                            .snippet(mAirport.getInfo().getName())
                            .position(new LatLng(mAirport.getInfo().getLatitude(), mAirport.getInfo().getLongitude()))
                            .title(mAirport.getInfo().getICAO() + " / " + mAirport.getInfo().getIATA())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_airport)));


                    // Centres on the airport at zoom 6; animateCamera moves there in an animation
                    // instead of jumping.
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(mAirport.getInfo().getLatitude(), mAirport.getInfo().getLongitude()))
                            .zoom(6)
                            .build();

                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // Every item counts as handled, and only Up finishes the activity.
        return true;
    }
}
