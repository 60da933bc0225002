/*
 * Shows one airport's stored details in labelled text views, looked up by the "airportId" extra,
 * which falls back to 1 when absent. onCreate loads the airport through DataManager and titles the
 * toolbar with its ICAO code. It then binds the views in setupViews before filling them in
 * setInfo, because the view fields stay null until bound. Elevation is filled separately in
 * onResume, converting the stored metres value with UnitsConverter. Coordinates become
 * degree-minute-second text in getFancyCoordinates, and getCardinalDirections adds N/S/E/W from
 * each value's sign.
 */
package valdaria.android.metar;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.MenuItem;
import android.widget.TextView;

import valdaria.android.metar.database.DataManager;
import valdaria.android.metar.model.Airport;
import valdaria.android.metar.model.AirportInfo;
import valdaria.android.metar.utils.NumberFormatHelper;
import valdaria.android.metar.utils.UnitsConverter;
import valdaria.android.metar.utils.enums.units.HeightUnit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AirportInfoActivity extends AppCompatActivity {

    private AirportInfo mAirportInfo;
    private Airport mAirport;
    private DataManager mDataManager;
    private TextView mInfoName;
    private TextView mInfoICAOIATA;
    private TextView mInfoCity;
    private TextView mInfoCountry;
    private TextView mInfoPosition;
    private TextView mInfoType;
    private TextView mInfoFrequency;
    private TextView mInfoElevation;
    private UnitsConverter mUnitsConverter;
    private NumberFormatHelper mNumberHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airport_info);

        long airportId = getIntent().getLongExtra("airportId", 1);

        mDataManager = DataManager.getInstance(this);
        mUnitsConverter = new UnitsConverter(this);
        mNumberHelper = new NumberFormatHelper(this);

        mAirport = mDataManager.getAirportById(airportId);
        mAirportInfo = mAirport.getInfo();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(mAirport.getInfo().getICAO());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupViews();
        setInfo();
    }

    /**
     * Runs after onCreate and again each time the activity returns to the foreground, so the
     * elevation text is rebuilt on every return.
     */
    @Override
    protected void onResume() {
        super.onResume();

        StringBuilder elevationBuilder = new StringBuilder();

        try {
            // The stored elevation is text in metres; the converter returns the converted value
            // together with its unit, whose short form is appended after the formatted number.
            Pair<Double, HeightUnit> pair = mUnitsConverter.height(Double.parseDouble(mAirportInfo.getElevation()), HeightUnit.M);
            elevationBuilder.append(mNumberHelper.formatHeight(pair.first));
            elevationBuilder.append(pair.second.getShortString());
        } catch (NumberFormatException e) {
            elevationBuilder.append("N/A");
        }
        mInfoElevation.setText(elevationBuilder.toString());


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // Every menu item is reported as handled, but only the Up arrow (android.R.id.home) acts,
        // by finishing this activity.
        return true;
    }

    private void setupViews() {
        mInfoName = (TextView) findViewById(R.id.airport_info_name);
        mInfoICAOIATA = (TextView) findViewById(R.id.airport_info_icaoiata);
        mInfoCity = (TextView) findViewById(R.id.airport_info_city);
        mInfoCountry = (TextView) findViewById(R.id.airport_info_country);
        mInfoPosition = (TextView) findViewById(R.id.airport_info_position);
        mInfoType = (TextView) findViewById(R.id.airport_info_type);
        mInfoElevation = (TextView) findViewById(R.id.airport_info_elevation);
        mInfoFrequency = (TextView) findViewById(R.id.airport_info_frequency);
    }

    private void setInfo() {
        mInfoName.setText(mAirportInfo.getName());
        mInfoICAOIATA.setText(mAirportInfo.getICAO() + " / " + mAirportInfo.getIATA());
        mInfoCity.setText(mAirportInfo.getCity());
        mInfoCountry.setText(mAirportInfo.getCountry());

        // FORMAT_SECONDS gives "degrees:minutes:seconds" text with a leading '-' for south
        // latitudes and west longitudes. getCardinalDirections reads that sign, so it must see
        // these raw strings before getFancyCoordinates drops the sign.
        String latitudeStr = Location.convert(mAirportInfo.getLatitude(), Location.FORMAT_SECONDS);
        String longitudeStr = Location.convert(mAirportInfo.getLongitude(), Location.FORMAT_SECONDS);
        Pair<String, String> cardinals = getCardinalDirections(latitudeStr, longitudeStr);
        mInfoPosition.setText(getFancyCoordinates(latitudeStr) + cardinals.first + " " + getFancyCoordinates(longitudeStr) + cardinals.second);

        mInfoType.setText(mAirportInfo.getType().getString());
        mInfoFrequency.setText(mAirportInfo.getFrequency());
    }

    /**
     * Picks "S" or "W" when the converted string begins with '-', else "N" or "E"; zero carries no
     * sign and so counts as north or east.
     */
    private Pair<String, String> getCardinalDirections(String latitudeStr, String longitudeStr) {
        String latitudeDirection = "N";
        String longitudeDirection = "E";

        if (latitudeStr.startsWith("-")) {
            latitudeDirection = "S";
        }
        if (longitudeStr.startsWith("-")) {
            longitudeDirection = "W";
        }
        return new Pair<>(latitudeDirection, longitudeDirection);
    }

    private String getFancyCoordinates(String string) {

        // Fractional seconds are matched but not kept, and since \d cannot match '-', find()
        // starts after the sign, so "-33:52:4,32" becomes 33°52'4''.
        Pattern p = Pattern.compile("(\\d+):(\\d+):(\\d+),?(\\d+)?");
        Matcher m = p.matcher(string);

        // Without a match the input string is returned unchanged.
        String fancyString = string;

        if (m.find()) {
            fancyString = "" + m.group(1) + "\u00B0" + m.group(2) + "'" + m.group(3) + "''";
        }
        return fancyString;
    }
}
