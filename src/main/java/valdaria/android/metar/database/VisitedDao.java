/*
 * Keeps a short history of visited airports in the visited table, capped at VisitedTable.CAPACITY
 * rows, with newer visits getting higher _id values. save reads the current history through
 * getAll, then either removes the earlier entry for the same airport or, when the table is full,
 * removes the oldest row before inserting. As a result each airport appears once and the newest
 * visit comes first in getAll.
 */
package valdaria.android.metar.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import valdaria.android.metar.model.Airport;
import valdaria.android.metar.utils.enums.AirportType;

import java.util.ArrayList;

public class VisitedDao implements Dao<Airport> {

	private static final String INSERT = "insert into "
			+ VisitedTable.TABLE_NAME + " ( icao ) values (?)";

	private SQLiteDatabase mDatabase;
	private SQLiteStatement mInsertStatement;

	public VisitedDao(SQLiteDatabase db) {
		mDatabase = db;
		mInsertStatement = mDatabase.compileStatement(INSERT);
	}

	@Override
	public long save(Airport visited) {
		
		// Repeats are found by comparing Airport ids against the joined airports rows, not by
		// ICAO.
		ArrayList<Airport> visits = getAll();
		boolean repeated = false;
		for (Airport v : visits) {
			if (v.getId() == visited.getId()) {
				repeated = true; 
				break;
			}
		}
		if (!repeated) {
			// Example: with 15 rows and a new airport, deleteFirst removes the lowest _id and the
			// insert brings the count back to 15.
			if (numRows() == VisitedTable.CAPACITY) {
				deleteFirst();
			}
		} else {
			// A repeat visit deletes its old row so the fresh insert gets a new, highest _id and
			// moves to the front of getAll; no oldest row is dropped because the count does not
			// grow.
			delete(visited);
		}
		
		mInsertStatement.clearBindings();
		mInsertStatement.bindString(1, visited.getInfo().getICAO());
		return mInsertStatement.executeInsert();
	}

	@Override
	public int update(Airport visited) {
		return 0;
	}

	@Override
	public int delete(Airport visited) {
		int ret = -1;
		if (visited.getId() > 0) {
			String whereClause = VisitedTable.Columns.KEY_ICAO + " = ?";
			ret = mDatabase.delete(VisitedTable.TABLE_NAME, whereClause,
					new String[] { visited.getInfo().getICAO() });
		}
		return ret;
	}
	
	@Override
	public void cleanTable() {
		mDatabase.execSQL("delete from " + VisitedTable.TABLE_NAME);
	}

	@Override
	public Airport get(String icao) {
		return new Airport();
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
		query.append("airports.*");
		query.append(" from ");
		query.append("airports");
		query.append(" join " + VisitedTable.TABLE_NAME + " on ");
		query.append("airports.icao");
		query.append(" = ");
		query.append(VisitedTable.TABLE_NAME + "."
				+ VisitedTable.Columns.KEY_ICAO);
		// Descending _id order lists the most recent visit first; the column indices below assume
		// the airports table's column order.
		query.append(" order by ");
		query.append(VisitedTable.TABLE_NAME + "." + VisitedTable.Columns._ID);
		query.append(" desc;");
		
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
				ret.add(a);
			} while (cursor.moveToNext());
		}

		if (!cursor.isClosed()) {
			cursor.close();
		}
		return ret;
	}
	
	private long numRows() {
		// A new statement is compiled for each count and closed right after.
		SQLiteStatement stmt = mDatabase
				.compileStatement("select count(*) from "
						+ VisitedTable.TABLE_NAME);
		long count = stmt.simpleQueryForLong();
		stmt.close();
		return count;
	}

	private int deleteFirst() {
		StringBuilder query = new StringBuilder();
		query.append("select ");
		query.append(VisitedTable.Columns._ID);
		query.append(" from ");
		query.append(VisitedTable.TABLE_NAME);
		query.append(" order by ");
		query.append(VisitedTable.Columns._ID );
		query.append(" limit 1");

		// id stays 0 when the table is empty, so the delete then targets _id 0.
		long id = 0;
		Cursor cursor = mDatabase.rawQuery(query.toString(), null);
		if (cursor.moveToFirst()) {
			id = cursor.getLong(0);
		}
		cursor.close();
		return mDatabase.delete(VisitedTable.TABLE_NAME,
				VisitedTable.Columns._ID + " = ?",
				new String[] { String.valueOf(id) });
	}

}
