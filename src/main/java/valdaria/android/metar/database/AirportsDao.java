/*
 * Reads and writes rows of the airports table through the SQLiteDatabase passed to the
 * constructor, turning each row into an Airport whose AirportInfo, METAR and TAF are filled from
 * the columns. Both insert paths, save and saveInfo, reuse one precompiled statement, and saveMany
 * and saveManyInfo wrap those calls in a single transaction. The id and ICAO lookups and getMatch
 * first read every ICAO in the separate favourites table to set each airport's favourite flag;
 * getAll, getMarkers and getNearest skip that step. getNearest narrows the rows with a coordinate
 * box, then computes distances, sorts and trims to a limit.
 */
package valdaria.android.metar.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;

import valdaria.android.metar.database.AirportsTable.Columns;
import valdaria.android.metar.model.Airport;
import valdaria.android.metar.model.AirportInfo;
import valdaria.android.metar.model.MarkerData;
import valdaria.android.metar.utils.enums.AirportType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AirportsDao implements Dao<Airport> {

    /**
     * The column order here fixes the bind indexes 1 to 16 used by save and saveInfo. _id is left
     * out, so SQLite assigns the row id.
     */
    private static final String INSERT = "insert into " + AirportsTable.TABLE_NAME + " ( "
            + Columns.KEY_NAME + ","
            + Columns.KEY_ICAO + ","
            + Columns.KEY_IATA + ","
            + Columns.KEY_LATITUDE + ","
            + Columns.KEY_LONGITUDE + ","
            + Columns.KEY_CITY + ","
            + Columns.KEY_COUNTRY + ","
            + Columns.KEY_CONTINENT + ","
            + Columns.KEY_TYPE + ","
            + Columns.KEY_FREQUENCY + ","
            + Columns.KEY_ELEVATION + ","
            + Columns.KEY_WEBPAGE + ","
            + Columns.KEY_WIKIPEDIA + ","
            + Columns.KEY_METAR + ","
            + Columns.KEY_TAF + ","
            + Columns.KEY_LAST_UPDATE + " ) "
            + "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    private SQLiteDatabase mDatabase;
    /**
     * Compiled once in the constructor and shared by save and saveInfo, so each insert's bindings
     * replace those of the previous one.
     */
    private SQLiteStatement mInsertStatement;

    public AirportsDao(SQLiteDatabase database) {
        mDatabase = database;
        mInsertStatement = mDatabase.compileStatement(INSERT);
    }

    @Override
    public long save(Airport airport) {
        AirportInfo ai = airport.getInfo();
        // Drops whatever values the previous insert left bound, before all sixteen parameters are
        // bound again.
        mInsertStatement.clearBindings();
        // SQLiteStatement.bindString rejects null, so every text field of the info and the raw
        // METAR and TAF must be non-null here.
        mInsertStatement.bindString(1, ai.getName());
        mInsertStatement.bindString(2, ai.getICAO());
        mInsertStatement.bindString(3, ai.getIATA());
        mInsertStatement.bindDouble(4, ai.getLatitude());
        mInsertStatement.bindDouble(5, ai.getLongitude());
        mInsertStatement.bindString(6, ai.getCity());
        mInsertStatement.bindString(7, ai.getCountry());
        mInsertStatement.bindString(8, ai.getContinent());
        mInsertStatement.bindString(9, ai.getType().getString());
        mInsertStatement.bindString(10, ai.getFrequency());
        mInsertStatement.bindString(11, ai.getElevation());
        mInsertStatement.bindString(12, ai.getWebpage());
        mInsertStatement.bindString(13, ai.getWikipedia());
        mInsertStatement.bindString(14, airport.getMetar().getRaw());
        mInsertStatement.bindString(15, airport.getTaf().getRaw());
        mInsertStatement.bindLong(16, airport.getLastUpdate());
        // Returns the new row id, or -1 if SQLite did not insert the row.
        return mInsertStatement.executeInsert();
    }

    /**
     * Saves only the airport info; empty METAR and TAF are stored.
     * @param ai
     * @return Row inserted
     */
    public long saveInfo(AirportInfo ai) {
        mInsertStatement.clearBindings();
        mInsertStatement.bindString(1, ai.getName());
        mInsertStatement.bindString(2, ai.getICAO());
        mInsertStatement.bindString(3, ai.getIATA());
        mInsertStatement.bindDouble(4, ai.getLatitude());
        mInsertStatement.bindDouble(5, ai.getLongitude());
        mInsertStatement.bindString(6, ai.getCity());
        mInsertStatement.bindString(7, ai.getCountry());
        mInsertStatement.bindString(8, ai.getContinent());
        mInsertStatement.bindString(9, ai.getType().getString());
        mInsertStatement.bindString(10, ai.getFrequency());
        mInsertStatement.bindString(11, ai.getElevation());
        mInsertStatement.bindString(12, ai.getWebpage());
        mInsertStatement.bindString(13, ai.getWikipedia());
        // METAR and TAF are bound as empty strings rather than null, because bindString does not
        // accept null. The last update time goes in as 0.
        mInsertStatement.bindString(14, "");
        mInsertStatement.bindString(15, "");
        mInsertStatement.bindLong(16, 0L);
        return mInsertStatement.executeInsert();
    }

    public void saveMany(List<Airport> airportsToUpdate) {
        // Runs every insert in one transaction. If any save throws, endTransaction runs without
        // the success mark, so the whole batch is rolled back.
        mDatabase.beginTransaction();
        try {
            for (int i = 0; i < airportsToUpdate.size(); i++) {
                save(airportsToUpdate.get(i));
            }
            // Reached only when every save in the loop returned without an exception.
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    public void saveManyInfo(HashMap<String, AirportInfo> airportsToUpdate) {
        mDatabase.beginTransaction();
        try {
            // Only the map values are inserted; the keys are ignored. HashMap iteration order is
            // unspecified, so row ids are assigned in no particular order.
            for (Map.Entry<String, AirportInfo> entry : airportsToUpdate.entrySet()) {
                saveInfo(entry.getValue());
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    @Override
    public int update(Airport airport) {
        // Rewrites all sixteen data columns of the row whose _id equals the airport's id. Unlike
        // bindString, ContentValues accepts null and stores it as SQL NULL. Returns the number of
        // rows changed, which is 0 when no row has that id.
        ContentValues values = new ContentValues();
        values.put(Columns.KEY_NAME, airport.getInfo().getName());
        values.put(Columns.KEY_ICAO, airport.getInfo().getICAO());
        values.put(Columns.KEY_IATA, airport.getInfo().getIATA());
        values.put(Columns.KEY_LATITUDE, airport.getInfo().getLatitude());
        values.put(Columns.KEY_LONGITUDE, airport.getInfo().getLongitude());
        values.put(Columns.KEY_CITY, airport.getInfo().getCity());
        values.put(Columns.KEY_COUNTRY, airport.getInfo().getCountry());
        values.put(Columns.KEY_CONTINENT, airport.getInfo().getContinent());
        values.put(Columns.KEY_TYPE, airport.getInfo().getType().getString());
        values.put(Columns.KEY_FREQUENCY, airport.getInfo().getFrequency());
        values.put(Columns.KEY_ELEVATION, airport.getInfo().getElevation());
        values.put(Columns.KEY_WEBPAGE, airport.getInfo().getWebpage());
        values.put(Columns.KEY_WIKIPEDIA, airport.getInfo().getWikipedia());
        values.put(Columns.KEY_METAR, airport.getMetar().getRaw());
        values.put(Columns.KEY_TAF, airport.getTaf().getRaw());
        values.put(Columns.KEY_LAST_UPDATE, airport.getLastUpdate());
        return mDatabase.update(
                AirportsTable.TABLE_NAME,
                values,
                Columns._ID + " = ?",
                new String[] {String.valueOf(airport.getId())});
    }

    /**
     * Updates the METAR and last update time of the airport with the given ICAO.
     * @param icao
     * @param metar
     * @param time
     * @return Number of rows affected
     */
    public int updateFromWidget(String icao, String metar, long time) {
        // Matches on the ICAO column rather than _id, so every row carrying that code is changed.
        // The TAF and info columns are left as they are.
        ContentValues values = new ContentValues();
        values.put(Columns.KEY_METAR, metar);
        values.put(Columns.KEY_LAST_UPDATE, time);
        return mDatabase.update(
                AirportsTable.TABLE_NAME,
                values,
                Columns.KEY_ICAO + " = ?",
                new String[] {icao});
    }

    public void updateMany(ArrayList<Airport> updates) {
        // Each update runs on its own, outside any transaction, unlike saveMany.
        for (Airport a : updates) {
            update(a);
        }
    }

    @Override
    public int delete(Airport airport) {
        // Stays -1 when the airport has no positive id, for example one not yet saved. In that
        // case nothing is deleted.
        int result = -1;
        if (airport.getId() > 0) {
            result = mDatabase.delete(
                    AirportsTable.TABLE_NAME,
                    Columns._ID + " = ?",
                    new String[] { String.valueOf(airport.getId())} );
            // Also removes favourites rows for this ICAO. The argument is matched with LIKE, so
            // SQLite compares ASCII letters without regard to case, and any % or _ in the code
            // acts as a wildcard. The count of deleted favourites is not returned.
            mDatabase.delete(
                    "favourites",
                    "icao LIKE ?",
                    new String[] { airport.getInfo().getICAO() } );
        }
        return result;
    }

    @Override
    public void cleanTable() {
        // Empties the airports table only; favourites rows stay.
        mDatabase.execSQL("delete from " + AirportsTable.TABLE_NAME);
    }

    /**
     * Gets a specific airport by id.
     */
    @Override
    public Airport get(long id) {
        // A new Airport is returned even when no row matches, so a missing id yields a
        // default-built Airport rather than null.
        Airport a = new Airport();
        List<String> favouritesList = new ArrayList<>();

        // Get favourites
        Cursor cfav = mDatabase.query(
                "favourites",
                new String[]{ "icao" },
                null, null, null, null, null);
        // Collects every favourite ICAO so the single row below can be checked with a list
        // contains call.
        if (cfav.moveToFirst()) {
            do {
                favouritesList.add(cfav.getString(0));
            } while (cfav.moveToNext());
        }
        cfav.close();

        Cursor cursor = mDatabase.query(
                AirportsTable.TABLE_NAME,
                new String[] {
                        Columns._ID,
                        Columns.KEY_NAME,
                        Columns.KEY_ICAO,
                        Columns.KEY_IATA,
                        Columns.KEY_LATITUDE,
                        Columns.KEY_LONGITUDE,
                        Columns.KEY_CITY,
                        Columns.KEY_COUNTRY,
                        Columns.KEY_CONTINENT,
                        Columns.KEY_TYPE,
                        Columns.KEY_FREQUENCY,
                        Columns.KEY_ELEVATION,
                        Columns.KEY_WEBPAGE,
                        Columns.KEY_WIKIPEDIA,
                        Columns.KEY_METAR,
                        Columns.KEY_TAF,
                        Columns.KEY_LAST_UPDATE
                },
                Columns._ID + " = ?",
                new String[] { String.valueOf(id) },
                null, null, null,"1");
        // The query limit of "1" yields at most one row. Cursor indexes follow the projection
        // order: 0 is _id, 2 is ICAO, 14 is METAR, 15 is TAF and 16 is last update.
        if (cursor.moveToFirst()) {
            // Fills the Airport's own info object in place. setInfo further down hands the same
            // object back.
            AirportInfo ai = a.getInfo();
            ai.setName(cursor.getString(1));
            ai.setICAO(cursor.getString(2));
            ai.setIATA(cursor.getString(3));
            ai.setLatitude(cursor.getDouble(4));
            ai.setLongitude(cursor.getDouble(5));

            ai.setCity(cursor.getString(6));
            ai.setCountry(cursor.getString(7));
            ai.setContinent(cursor.getString(8));
            ai.setType(AirportType.fromString(cursor.getString(9)));
            ai.setFrequency(cursor.getString(10));
            ai.setElevation(cursor.getString(11));
            ai.setWebpage(cursor.getString(12));
            ai.setWikipedia(cursor.getString(13));

            // The table stores only raw report text, so the METAR and TAF take their ICAO from
            // column 2.
            a.getMetar().setICAO(cursor.getString(2));
            a.getMetar().setRaw(cursor.getString(14));
            a.getTaf().setICAO(cursor.getString(2));
            a.getTaf().setRaw(cursor.getString(15));

            boolean fav = false;
            // Favourite when the row's ICAO appears among the favourites table's codes.
            if (favouritesList.contains(cursor.getString(2))) {
                fav = true;
            }

            a.setId(cursor.getLong(0));
            a.setInfo(ai);
            a.setLastUpdate(cursor.getLong(16));
            a.setFavourite(fav);
        }
        if(!cursor.isClosed()) {
            cursor.close();
        }

        return a;
    }

    /**
     * Gets an specific airport by ICAO.
     */
    @Override
    public Airport get(String icao) {
        // Same mapping as get(long), but matched on the ICAO column. If several rows share a code,
        // whichever row SQLite returns first is used, since the query has no ordering.
        Airport a = new Airport();
        List<String> favouritesList = new ArrayList<>();

        // Get favourites
        Cursor cfav = mDatabase.query(
                "favourites",
                new String[]{ "icao" },
                null, null, null, null, null);
        if (cfav.moveToFirst()) {
            do {
                favouritesList.add(cfav.getString(0));
            } while (cfav.moveToNext());
        }
        cfav.close();

        Cursor cursor = mDatabase.query(
                AirportsTable.TABLE_NAME,
                new String[] {
                        Columns._ID,
                        Columns.KEY_NAME,
                        Columns.KEY_ICAO,
                        Columns.KEY_IATA,
                        Columns.KEY_LATITUDE,
                        Columns.KEY_LONGITUDE,
                        Columns.KEY_CITY,
                        Columns.KEY_COUNTRY,
                        Columns.KEY_CONTINENT,
                        Columns.KEY_TYPE,
                        Columns.KEY_FREQUENCY,
                        Columns.KEY_ELEVATION,
                        Columns.KEY_WEBPAGE,
                        Columns.KEY_WIKIPEDIA,
                        Columns.KEY_METAR,
                        Columns.KEY_TAF,
                        Columns.KEY_LAST_UPDATE
                },
                Columns.KEY_ICAO + " = ?",
                new String[] { icao },
                null, null, null,"1");
        if (cursor.moveToFirst()) {
            // A fresh AirportInfo is built here and set on the Airport below, replacing its
            // default info.
            AirportInfo ai = new AirportInfo();

            ai.setName(cursor.getString(1));
            ai.setICAO(cursor.getString(2));
            ai.setIATA(cursor.getString(3));
            ai.setLatitude(cursor.getDouble(4));
            ai.setLongitude(cursor.getDouble(5));

            ai.setCity(cursor.getString(6));
            ai.setCountry(cursor.getString(7));
            ai.setContinent(cursor.getString(8));
            ai.setType(AirportType.fromString(cursor.getString(9)));
            ai.setFrequency(cursor.getString(10));
            ai.setElevation(cursor.getString(11));
            ai.setWebpage(cursor.getString(12));
            ai.setWikipedia(cursor.getString(13));

            a.getMetar().setICAO(cursor.getString(2));
            a.getMetar().setRaw(cursor.getString(14));
            a.getTaf().setICAO(cursor.getString(2));
            a.getTaf().setRaw(cursor.getString(15));

            boolean fav = false;
            if (favouritesList.contains(cursor.getString(2))) {
                fav = true;
            }

            a.setId(cursor.getLong(0));
            a.setInfo(ai);
            a.setLastUpdate(cursor.getLong(16));
            a.setFavourite(fav);
        }
        if(!cursor.isClosed()) {
            cursor.close();
        }

        return a;
    }

    @Override
    public ArrayList<Airport> getAll() {
        // 5000 only presizes the list; rows beyond that are still added.
        ArrayList<Airport> arr = new ArrayList<>(5000);

        Cursor cursor = mDatabase.query(
                AirportsTable.TABLE_NAME,
                new String[] {
                        Columns._ID,
                        Columns.KEY_NAME,
                        Columns.KEY_ICAO,
                        Columns.KEY_IATA,
                        Columns.KEY_LATITUDE,
                        Columns.KEY_LONGITUDE,
                        Columns.KEY_CITY,
                        Columns.KEY_COUNTRY,
                        Columns.KEY_CONTINENT,
                        Columns.KEY_TYPE,
                        Columns.KEY_FREQUENCY,
                        Columns.KEY_ELEVATION,
                        Columns.KEY_WEBPAGE,
                        Columns.KEY_WIKIPEDIA,
                        Columns.KEY_METAR,
                        Columns.KEY_TAF,
                        Columns.KEY_LAST_UPDATE
                },
                null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do  {
                Airport a = new Airport();
                AirportInfo ai = new AirportInfo();
                ai.setName(cursor.getString(1));
                ai.setICAO(cursor.getString(2));
                ai.setIATA(cursor.getString(3));
                ai.setLatitude(cursor.getDouble(4));
                ai.setLongitude(cursor.getDouble(5));

                ai.setCity(cursor.getString(6));
                ai.setCountry(cursor.getString(7));
                ai.setContinent(cursor.getString(8));
                ai.setType(AirportType.fromString(cursor.getString(9)));
                ai.setFrequency(cursor.getString(10));
                ai.setElevation(cursor.getString(11));
                ai.setWebpage(cursor.getString(12));
                ai.setWikipedia(cursor.getString(13));

                a.getMetar().setICAO(cursor.getString(2));
                a.getMetar().setRaw(cursor.getString(14));
                a.getTaf().setICAO(cursor.getString(2));
                a.getTaf().setRaw(cursor.getString(15));

                // The favourites table is not read here, so each Airport keeps its default
                // favourite flag.
                a.setId(cursor.getLong(0));
                a.setInfo(ai);
                a.setLastUpdate(cursor.getLong(16));

                arr.add(a);

            } while (cursor.moveToNext());
        }
        if(!cursor.isClosed()) {
            cursor.close();
        }

        return arr;
    }

    public ArrayList<String> getIcaos() {
        // The initial capacity presizes the list and does not cap how many codes are returned.
        ArrayList<String> icaos = new ArrayList<>(5000);

        Cursor cursor = mDatabase.query(
                AirportsTable.TABLE_NAME,
                new String[] {
                        Columns.KEY_ICAO
                },
                null,
                null,
                null,
                null,
                null,
                null);
        if (cursor.moveToFirst()) {
            do {
                icaos.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        if(!cursor.isClosed()) {
            cursor.close();
        }

        return icaos;
    }

    public ArrayList<MarkerData> getMarkers() {
        ArrayList<MarkerData> airports = new ArrayList<>();

        Cursor cursor = mDatabase.query(
                AirportsTable.TABLE_NAME,
                new String[] {
                        Columns._ID,
                        Columns.KEY_NAME,
                        Columns.KEY_ICAO,
                        Columns.KEY_IATA,
                        Columns.KEY_LATITUDE,
                        Columns.KEY_LONGITUDE,
                        Columns.KEY_TYPE,
                },
                null,
                null,
                null,
                null,
                null,
                null);
        // Reads only the columns a map marker needs; reports, city and other fields are not
        // fetched.
        if (cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(0);
                String name = cursor.getString(1);
                String icao = cursor.getString(2);
                // Label joins ICAO and IATA, e.g. "EGLL / LHR". Java string concatenation turns a
                // null IATA into the text "null".
                String label = cursor.getString(2) + " / " + cursor.getString(3);
                double latitude = cursor.getDouble(4);
                double longitude = cursor.getDouble(5);
                AirportType type = AirportType.fromString(cursor.getString(6));
                MarkerData m = new MarkerData(id, latitude, longitude, icao, label, name, type);
                airports.add(m);
            } while (cursor.moveToNext());
        }
        if(!cursor.isClosed()) {
            cursor.close();
        }

        return airports;
    }

    public ArrayList<Airport> getNearest(Location currentLocation, int limit) {
        ArrayList<Airport> result = new ArrayList<>();
        // Half-width in degrees of the search box around the location. For example, at latitude
        // 40.0 and longitude -3.5 the query keeps rows strictly between 37.0 and 43.0 latitude and
        // between -6.5 and -0.5 longitude.
        double factor = 3.0;
        double up = currentLocation.getLatitude() + factor;
        double down = currentLocation.getLatitude() - factor;
        double left = currentLocation.getLongitude() - factor;
        double right = currentLocation.getLongitude() + factor;

        Cursor cursor = mDatabase.query(
                AirportsTable.TABLE_NAME,
                new String[] {
                        Columns._ID,
                        Columns.KEY_NAME,
                        Columns.KEY_ICAO,
                        Columns.KEY_IATA,
                        Columns.KEY_LATITUDE,
                        Columns.KEY_LONGITUDE
                },
                new StringBuilder()
                        .append(Columns.KEY_LATITUDE)
                        .append(" < ?")
                        .append(" AND ")
                        .append(Columns.KEY_LATITUDE)
                        .append(" > ?")
                        .append(" AND ")
                        .append(Columns.KEY_LONGITUDE)
                        .append(" > ?")
                        .append(" AND ")
                        .append(Columns.KEY_LONGITUDE)
                        .append(" < ?")
                        .toString(),
                new String[] {
                       String.valueOf(up),
                       String.valueOf(down),
                       String.valueOf(left),
                       String.valueOf(right)
                },
                null,
                null,
                Columns.KEY_ICAO,
                null);
        // The SQL orders the rows by ICAO. Collections.sort below then reorders them by Airport's
        // own compareTo, after every distance has been set.
        if (cursor.moveToFirst()) {
            do {
                double latitude = cursor.getDouble(4);
                double longitude = cursor.getDouble(5);

                Airport a = new Airport();
                a.setId(cursor.getLong(0));
                a.getInfo().setName(cursor.getString(1));
                a.getInfo().setICAO(cursor.getString(2));
                a.getInfo().setIATA(cursor.getString(3));
                a.getInfo().setLatitude(latitude);
                a.getInfo().setLongitude(longitude);

                // The copy keeps the current location's other values; only the coordinates are
                // replaced.
                Location airportLocation = new Location(currentLocation); // Copy location object and update its values
                airportLocation.setLatitude(latitude);
                airportLocation.setLongitude(longitude);
                // Location.distanceTo gives the distance in meters as a float.
                a.setDistance(currentLocation.distanceTo(airportLocation));

                result.add(a);
            } while (cursor.moveToNext());
            Collections.sort(result);
        }
        if(!cursor.isClosed()) {
            cursor.close();
        }

        // Clip to limit
        int airportsLen = result.size();
        // Lowers the limit to the number of matches so the copy loop stays in range. A zero or
        // negative limit gives an empty list.
        if (airportsLen < limit)
            limit = airportsLen;

        ArrayList<Airport> final_result = new ArrayList<>();
        for (int i = 0; i < limit; i++) {
            final_result.add(result.get(i));
        }
        return final_result;
    }

    /*
     *
     * e name
     * c city
     * d country
     * a icao
     * b iata
     */
    public List<Airport> getMatch(String filters, String search, int page) {
        // Each letter in filters selects a column, as listed above, and page is zero-based with 50
        // rows per page. For example, page 2 skips the first 100 rows. Only id, ICAO, IATA, name,
        // city and country are filled on the returned airports.
        List<Airport> airportsList = new ArrayList<>();
        List<String> favouritesList = new ArrayList<>();
        int itemsPerPage = 50;

        // Get favourites
        Cursor cfav = mDatabase.query(
                "favourites",
                new String[]{ "icao" },
                null, null, null, null, null);
        if (cfav.moveToFirst()) {
            do {
                favouritesList.add(cfav.getString(0));
            } while (cfav.moveToNext());
        }
        cfav.close();

        // Prepare dynamic SQL query
        HashMap<String, String> schemaMap = new HashMap<>();
        // Maps each filter letter to the column it searches.
        schemaMap.put("a", Columns.KEY_ICAO);
        schemaMap.put("b", Columns.KEY_IATA);
        schemaMap.put("c", Columns.KEY_CITY);
        schemaMap.put("d", Columns.KEY_COUNTRY);
        schemaMap.put("e", Columns.KEY_NAME);

        String query = "SELECT " + Columns._ID + "," + Columns.KEY_ICAO
                + "," + Columns.KEY_IATA + "," + Columns.KEY_NAME + ","
                + Columns.KEY_CITY + "," + Columns.KEY_COUNTRY
                + " FROM " + AirportsTable.TABLE_NAME + " WHERE ";
        List<String> args = new ArrayList<>();

        // Each letter appends one OR-ed LIKE condition. For example, filters "ac" with search "MA"
        // gives "icao like ? or city like ? or " with arguments "MA%" and "%MA%". The substring
        // call below then cuts the final "or ", so filters must hold at least one letter.
        for (int i = 0; i < filters.length(); i++) {
            final String letter = filters.substring(i, i + 1);
            final String field = schemaMap.get(letter);
            // ICAO and IATA start with search term
            if (letter.equals("a") || letter.equals("b")) {
                query += field + " like ? or ";
                args.add(search + "%");
            }
            else {
                query += field + " like ? or ";
                args.add("%" + search + "%");
            }
        }

        // Remove the last OR and its spaces
        query = query.substring(0, query.length() - 3);
        // Add pagination
        query += "limit " + page * itemsPerPage + "," + itemsPerPage;

        // The search text travels only as bound arguments, never spliced into the SQL. LIKE still
        // treats any % or _ in it as wildcards and ignores ASCII case.
        Cursor cursor = mDatabase.rawQuery(query, args.toArray(new String[0]));

        if (cursor.moveToFirst()) {
            do {
                Airport airport = new Airport();
                AirportInfo ai = airport.getInfo();

                airport.setId(cursor.getLong(0));

                ai.setICAO(cursor.getString(1));
                ai.setIATA(cursor.getString(2));
                ai.setName(cursor.getString(3));
                ai.setCity(cursor.getString(4));
                ai.setCountry(cursor.getString(5));

                // Same favourites check as the single-airport lookups, made per row against the
                // ICAO just read.
                if (favouritesList.contains(ai.getICAO())) {
                    airport.setFavourite(true);
                }
                else {
                    airport.setFavourite(false);
                }

                airportsList.add(airport);
            } while (cursor.moveToNext());
        }
        if(!cursor.isClosed()) {
            cursor.close();
        }

        return airportsList;
    }
}
