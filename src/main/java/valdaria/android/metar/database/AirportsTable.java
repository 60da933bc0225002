/*
 * Defines the airports table: its name, the column names that AirportsDao builds its queries from,
 * and the static create and upgrade routines that receive the database to act on.
 */
package valdaria.android.metar.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class AirportsTable {
    public static final String TABLE_NAME = "airports";

    /**
     * Implementing BaseColumns supplies _ID, which serves as the primary key. Only name, ICAO and
     * IATA are public; the other columns are visible only within this package.
     */
    public static class Columns implements BaseColumns {
        // Name of airport
        public static final String KEY_NAME = "name";
        // ICAO code
        public static final String KEY_ICAO = "icao";
        // IATA code
        public static final String KEY_IATA = "iata";
        // Latitude
        static final String KEY_LATITUDE = "latitude";
        // Longitude
        static final String KEY_LONGITUDE = "longitude";
        // City
        static final String KEY_CITY = "city";
        // Country
        static final String KEY_COUNTRY = "country";
        // Continent
        static final String KEY_CONTINENT = "continent";
        // Type
        static final String KEY_TYPE = "type";
        // Frequency
        static final String KEY_FREQUENCY = "frequency";
        // Elevation
        static final String KEY_ELEVATION = "elevation";
        // Webpage
        static final String KEY_WEBPAGE = "webpage";
        // Wikipedia
        static final String KEY_WIKIPEDIA = "wikipedia";
        // METAR
        static final String KEY_METAR = "metar";
        // TAF
        static final String KEY_TAF = "taf";
        // Last update
        static final String KEY_LAST_UPDATE = "last_update";
    }

    /**
     * Creates the table with no NOT NULL or UNIQUE constraints, so duplicate ICAO rows and nulls
     * are accepted. _id, declared INTEGER PRIMARY KEY, becomes SQLite's rowid and is assigned
     * automatically when an insert omits it. The column order here need not match the insert,
     * because the insert names its columns explicitly.
     */
    public static void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ")
        .append(TABLE_NAME).append(" (")
        .append(Columns._ID).append(" INTEGER PRIMARY KEY, ")
        .append(Columns.KEY_NAME).append(" TEXT,")
        .append(Columns.KEY_ICAO).append(" TEXT,")
        .append(Columns.KEY_IATA).append(" TEXT,")
        .append(Columns.KEY_LATITUDE).append(" DOUBLE,")
        .append(Columns.KEY_LONGITUDE).append(" DOUBLE,")
        .append(Columns.KEY_CITY).append(" TEXT,")
        .append(Columns.KEY_COUNTRY).append(" TEXT,")
        .append(Columns.KEY_CONTINENT).append(" TEXT,")
        .append(Columns.KEY_TYPE).append(" TEXT,")
        .append(Columns.KEY_FREQUENCY).append(" TEXT,")
        .append(Columns.KEY_ELEVATION).append(" TEXT,")
        .append(Columns.KEY_WEBPAGE).append(" TEXT,")
        .append(Columns.KEY_WIKIPEDIA).append(" TEXT,")
        .append(Columns.KEY_METAR).append(" TEXT,")
        .append(Columns.KEY_TAF).append(" TEXT,")
        .append(Columns.KEY_LAST_UPDATE).append(" INTEGER")
        .append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Ignores both version numbers: the table is dropped and rebuilt, so every stored airport row,
     * including its METAR and TAF text, is lost on any upgrade. The favourites table is not
     * touched here.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
