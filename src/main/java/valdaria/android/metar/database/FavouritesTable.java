/*
 * Names the favourites table and its columns and builds its schema: an integer primary key, an
 * ICAO text column and an integer expanded flag.
 */
package valdaria.android.metar.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class FavouritesTable {
	
	public static final String TABLE_NAME = "favourites";
	
	public static class Columns implements BaseColumns {
		public static final String KEY_ICAO = "icao";
		public static final String KEY_EXPANDED = "expanded";
	}
	
	public static void onCreate(SQLiteDatabase db) {
		  StringBuilder str = new StringBuilder();
		  str.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		  str.append(Columns._ID).append(" INTEGER PRIMARY KEY, ");
		  str.append(Columns.KEY_ICAO).append(" TEXT,");
		  str.append(Columns.KEY_EXPANDED).append(" INTEGER"); 
		  str.append(");");
		  db.execSQL(str.toString());
	}

	/**
	 * On upgrade it drops and recreates the airports table through AirportsTable; the favourites
	 * table is left as it is.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS airports");
		AirportsTable.onCreate(db);
	}
}
