/*
 * Persistence contract with lookups by numeric id or ICAO; getAll returns Airport whatever T is.
 */
package valdaria.android.metar.database;

import valdaria.android.metar.model.Airport;

import java.util.ArrayList;

public interface Dao<T> {
    long save(T t);
    int update(T t);
    int delete(T t);
    void cleanTable();
    T get(long id);
    T get(String icao);
    ArrayList<Airport> getAll();
}
