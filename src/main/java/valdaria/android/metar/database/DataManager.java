/*
 * Gives the app one shared entry point to the SQLite database: a single instance opens it through
 * MetarDatabase, hands the handle to three DAOs for airports, favourites and visited airports, and
 * forwards each public call to the matching DAO. Every data method first reopens the database if
 * it was closed. Saving or deleting a favourite, and a successful visited insert, also set a
 * boolean flag in the default shared preferences so other code can tell those lists changed.
 */
package valdaria.android.metar.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.preference.PreferenceManager;

import valdaria.android.metar.model.Airport;
import valdaria.android.metar.model.AirportInfo;
import valdaria.android.metar.model.MarkerData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataManager {

	private Context mContext;
	private SQLiteDatabase mDatabase;
	private SharedPreferences mPreferences;

	/**
	 * Each DAO compiles statements against mDatabase, so all three must be rebuilt whenever
	 * mDatabase is replaced.
	 */
	private AirportsDao mAirportsDao;
	private FavouritesDao mFavouritesDao;
	private VisitedDao mVisitedDao;

	/**
	 * Process-wide instance created lazily by getInstance; later calls return it whatever context
	 * they pass.
	 */
	private static DataManager sDataManager;

	private DataManager(Context context) {
		mContext = context;
		MetarDatabase helper = new MetarDatabase(context);
		// Opening through the helper runs MetarDatabase.onCreate on first use, so the airports,
		// favourites and visited tables exist before the DAOs compile their statements.
		mDatabase = helper.getWritableDatabase();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		mAirportsDao = new AirportsDao(mDatabase);
		mFavouritesDao = new FavouritesDao(mDatabase);
		mVisitedDao = new VisitedDao(mDatabase);
	}

	public static DataManager getInstance(Context context) {
		if (sDataManager == null) {
			sDataManager = new DataManager(context);
		}
		return sDataManager;
	}

	/**
	 * If the handle was closed, opens the same file by path in read-write mode and recreates the
	 * DAOs, since their compiled insert statements belong to the old handle.
	 */
	private void openDbIfNeeded() {
		if (!mDatabase.isOpen()) {
			String dbPath = mContext.getDatabasePath(MetarDatabase.DATABASE_NAME).getAbsolutePath();
			mDatabase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
			mAirportsDao = new AirportsDao(mDatabase);
			mFavouritesDao = new FavouritesDao(mDatabase);
			mVisitedDao = new VisitedDao(mDatabase);
		}
	}

	private void closeDb() {
		if (mDatabase.isOpen()) {
			mDatabase.close();
		}
	}

	public long saveAirport(Airport airport) {
		openDbIfNeeded();
		return mAirportsDao.save(airport);
	}

	public void insertManyAirports(ArrayList<Airport> airports) {
		openDbIfNeeded();
		mAirportsDao.saveMany(airports);
	}

	public void insertManyAirportsInfo(HashMap<String, AirportInfo> airports) {
		openDbIfNeeded();
		mAirportsDao.saveManyInfo(airports);
	}

	public Airport getAirportById(long id) {
		openDbIfNeeded();
		return mAirportsDao.get(id);
	}

	public Airport getAirportByICAO(String icao) {
		openDbIfNeeded();
		return mAirportsDao.get(icao);
	}

	public ArrayList<Airport> getAllAirports() {
		openDbIfNeeded();
		return mAirportsDao.getAll();
	}

	public ArrayList<String> getIcaos() {
		openDbIfNeeded();
		return mAirportsDao.getIcaos();
	}

	/**
	 * Returns an empty list instead of querying when location is null.
	 */
	public ArrayList<Airport> getNearestAirports(Location location, int number) {
		openDbIfNeeded();
		ArrayList<Airport> airports = new ArrayList<Airport>();
		if (location != null) {
			airports = mAirportsDao.getNearest(location, number);
		}
		return airports;
	}

	public ArrayList<MarkerData> getMarkers() {
		openDbIfNeeded();
		return mAirportsDao.getMarkers();
	}

	public void updateAirport(Airport airport) {
		openDbIfNeeded();
		mAirportsDao.update(airport);
	}

	public void updateAirports(ArrayList<Airport> airports) {
		openDbIfNeeded();
		mAirportsDao.updateMany(airports);
	}
	
	public void updateAirportFromWidget(String icao, String json, long lastUpdate) {
		openDbIfNeeded();
		mAirportsDao.updateFromWidget(icao, json, lastUpdate);
	}
	
	public List<Airport> getMatch(String filters, String search, int page) {
		openDbIfNeeded();
		return mAirportsDao.getMatch(filters, search, page);
	}

	public long saveFavourite(Airport fav) {
		openDbIfNeeded();
		long ret = mFavouritesDao.save(fav);
		// The flag is set whatever the insert returned, unlike saveVisited.
		markToUpdate("pref_key_favourites_update", true);
		return ret;
	}
	
	public Airport getFavouriteByICAO(String icao) {
		openDbIfNeeded();
		return mFavouritesDao.get(icao);
	}

	public ArrayList<Airport> getAllFavourites() {
		openDbIfNeeded();
		return mFavouritesDao.getAll();
	}

	public void updateFavourite(Airport fav) {
		openDbIfNeeded();
		mFavouritesDao.update(fav);
	}

	public int deleteFavourite(Airport fav) {
		openDbIfNeeded();
		int ret = mFavouritesDao.delete(fav);
		markToUpdate("pref_key_favourites_update", true);
		return ret;
	}

	public long saveVisited(Airport visited) {
		openDbIfNeeded();
		long ret = mVisitedDao.save(visited);
		// executeInsert returns -1 on failure, so the visited flag is raised only when a row was
		// inserted.
		if (ret > 0) {
			markToUpdate("pref_key_visited_update", true);
		}
		return ret;
	}
	
	public ArrayList<Airport> getAllVisited() {
		openDbIfNeeded();
		return mVisitedDao.getAll();
	}

	/**
	 * Marks a key of the shared preference to be updated.
	 */
	public void markToUpdate(String key, boolean state) {
		// commit writes synchronously, so the flag is stored before this method returns.
		SharedPreferences.Editor edit = mPreferences.edit();
		edit.putBoolean(key, state);
		edit.commit();
	}

}
