/*
 * Stores and reads favourite airports in the favourites table, which keeps only an ICAO code and
 * an expanded flag per row. Saves go through one insert statement compiled once per database
 * handle and rebound on each call; updates and deletes match rows by ICAO. getAll joins favourites
 * with airports on ICAO to rebuild full Airport objects in the order they were added.
 */
package valdaria.android.metar.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import valdaria.android.metar.model.Airport;
import valdaria.android.metar.model.AirportInfo;
import valdaria.android.metar.utils.enums.AirportType;

import java.util.ArrayList;
import java.util.List;

public class FavouritesDao implements Dao<Airport> {

	private static final String INSERT = "insert into "
			+ FavouritesTable.TABLE_NAME
			+ " ( icao,expanded ) values (?, ?)";

	private SQLiteDatabase mDatabase;
	/**
	 * Compiled once in the constructor and reused; bindings are cleared before each use so no
	 * value from a previous save carries over.
	 */
	private SQLiteStatement mInsertStatement;

	public FavouritesDao(SQLiteDatabase db) {
		mDatabase = db;
		mInsertStatement = mDatabase.compileStatement(INSERT);
	}

	@Override
	public long save(Airport fav) {
		long ret = -1;
		AirportInfo info = fav.getInfo();
		// SQLite has no boolean type, so expanded is stored as 1 or 0.
		long expan = fav.isExpanded() ? 1 : 0;
		mInsertStatement.clearBindings();
		mInsertStatement.bindString(1, info.getICAO());
		mInsertStatement.bindLong(2, expan);
		// Returns the new row id, or -1 if the insert failed; saving an ICAO that is already
		// stored adds a second row.
		ret = mInsertStatement.executeInsert();
		return ret;
	}

	public void saveMany(List<Airport> favs) {
		// All inserts share one transaction; setTransactionSuccessful is reached only if no save
		// throws, otherwise endTransaction rolls back the whole batch.
		mDatabase.beginTransaction();
		try {
			Airport fav;
			for (int i = 0; i < favs.size(); i++) {
				fav = favs.get(i);
				save(fav);
			}
			mDatabase.setTransactionSuccessful();
		} finally {
			mDatabase.endTransaction();
		}
	}

	@Override
	public int update(Airport fav) {
		int ret = -1;

		AirportInfo info = fav.getInfo();
		int expanded = fav.isExpanded() == true ? 1 : 0;
		ContentValues values = new ContentValues();
		values.put(FavouritesTable.Columns.KEY_EXPANDED, expanded);
		// Only the expanded column is written; rows are found by ICAO and the return is the number
		// of rows changed.
		String whereClause = FavouritesTable.Columns.KEY_ICAO + " = ?";
		ret = mDatabase.update(FavouritesTable.TABLE_NAME, values, whereClause,
				new String[] { info.getICAO() });
		return ret;
	}

	@Override
	public int delete(Airport fav) {
		int ret = -1;
		// Rows are matched by ICAO, but deletion happens only when the airport has a positive id;
		// otherwise -1 is returned and nothing is removed.
		if (fav.getId() > 0) {
			String whereClause = FavouritesTable.Columns.KEY_ICAO + " = ?";
			ret = mDatabase.delete(FavouritesTable.TABLE_NAME, whereClause,
					new String[] { fav.getInfo().getICAO() });
		}
		return ret;
	}

	@Override
	public void cleanTable() {
		mDatabase.execSQL("delete from " + FavouritesTable.TABLE_NAME);
	}

	@Override
	public Airport get(String icao) {
		// When no row matches, a fresh Airport whose ICAO was not set from the table is returned,
		// never null.
		Airport ret = new Airport();
		String[] columns = { FavouritesTable.Columns.KEY_ICAO };
		String whereClause = FavouritesTable.Columns.KEY_ICAO + " = ?";
		String[] whereArgs = { icao };

		Cursor cursor = mDatabase.query(FavouritesTable.TABLE_NAME, columns,
				whereClause, whereArgs, null, null, null, "1");
		if (cursor.moveToFirst()) {
			ret.getInfo().setICAO(cursor.getString(0));
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return ret;
	}

	@Override
	public Airport get(long id) {
		return new Airport();
	}

	@Override
	public ArrayList<Airport> getAll() {
		ArrayList<Airport> ret = new ArrayList<Airport>();

		StringBuilder query = new StringBuilder();
		query.append("select ");
		// airports.* must return the airport columns in the order read below, indices 0 to 16,
		// which puts expanded at index 17.
		query.append("airports.*, ");
		query.append(FavouritesTable.TABLE_NAME + "."
				+ FavouritesTable.Columns.KEY_EXPANDED);
		query.append(" from ");
		query.append("airports");
		query.append(" join " + FavouritesTable.TABLE_NAME + " on ");
		query.append("airports.icao");
		query.append(" = ");
		query.append(FavouritesTable.TABLE_NAME + "."
				+ FavouritesTable.Columns.KEY_ICAO);
		query.append(" order by ");
		// Ordering by the favourites _id lists favourites in insertion order.
		query.append(FavouritesTable.TABLE_NAME + "." + FavouritesTable.Columns._ID);

		Cursor cursor = mDatabase.rawQuery(query.toString(), null);

		if (cursor.moveToFirst()) {
			do {
				Airport a = new Airport(cursor.getLong(0));
				a.getInfo().setName(cursor.getString(1));
				a.getInfo().setICAO(cursor.getString(2));
				a.getInfo().setIATA(cursor.getString(3));
				a.getInfo().setLatitude(cursor.getDouble(4));
				a.getInfo().setLongitude(cursor.getDouble(5));
				a.getInfo().setCity(cursor.getString(6));
				a.getInfo().setCountry(cursor.getString(7));
				a.getInfo().setContinent(cursor.getString(8));
				a.getInfo().setType(AirportType.fromString(cursor.getString(9)));
				a.getInfo().setFrequency(cursor.getString(10));
				a.getInfo().setElevation(cursor.getString(11));
				a.getInfo().setWebpage(cursor.getString(12));
				a.getInfo().setWikipedia(cursor.getString(13));
				a.getMetar().setICAO(cursor.getString(2));
				a.getMetar().setRaw(cursor.getString(14));
				a.getTaf().setICAO(cursor.getString(2));
				a.getTaf().setRaw(cursor.getString(15));
				a.setLastUpdate(cursor.getLong(16));
				// Every row comes from the favourites join, so the favourite flag is set to true
				// for each one.
				boolean expan = cursor.getInt(17) == 1 ? true : false;
				a.setFavourite(true);
				a.setExpanded(expan);
				ret.add(a);
			} while (cursor.moveToNext());
		}

		if (!cursor.isClosed()) {
			cursor.close();
		}
		return ret;
	}

}
