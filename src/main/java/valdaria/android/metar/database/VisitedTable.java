/*
 * Names the visited table and its columns and creates it with an integer primary key and an ICAO
 * text column; CAPACITY holds the row limit of 15 that VisitedDao enforces.
 */
package valdaria.android.metar.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class VisitedTable {
	
	public static long CAPACITY = 15;
	public static final String TABLE_NAME = "visited";

	public static class Columns implements BaseColumns {
		public static final String KEY_ICAO = "icao";
	}

	public static void onCreate(SQLiteDatabase db) {
		StringBuilder str = new StringBuilder();
		str.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		str.append(Columns._ID).append(" INTEGER PRIMARY KEY, ");
		str.append(Columns.KEY_ICAO).append(" TEXT");
		str.append(");");
		db.execSQL(str.toString());
	}

	/**
	 * Upgrading drops and recreates the airports table, not the visited table.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS airports");
		AirportsTable.onCreate(db);
	}
}
