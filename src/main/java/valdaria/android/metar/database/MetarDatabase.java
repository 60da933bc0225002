/*
 * Opens the app's SQLite file through SQLiteOpenHelper at version 1, creating the airports,
 * favourites and visited tables on first open. populateDatabseFromFile checks the airports row
 * count and, only when it is zero, closes the helper, overwrites the database file with the copy
 * bundled in the app's assets and reopens it.
 */
package valdaria.android.metar.database;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MetarDatabase extends SQLiteOpenHelper {

  private static final int DATABASE_VERSION = 1;
  public static final String DATABASE_NAME = "metar.sqlite";
  /**
   * Absolute path of the database file, reset by every constructor call and used as the copy
   * target.
   */
  private static String DATABASE_PATH;

  private final Context mContext;

  public MetarDatabase(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    mContext = context;
    DATABASE_PATH = context.getDatabasePath(DATABASE_NAME).getAbsolutePath();
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    AirportsTable.onCreate(db);
    FavouritesTable.onCreate(db);
    VisitedTable.onCreate(db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    AirportsTable.onUpgrade(db, oldVersion, newVersion);
    FavouritesTable.onUpgrade(db, oldVersion, newVersion);
  }

  public void populateDatabseFromFile() {
    // Check if database is empty
    // If so, copy the pre-populated database from assets to the correct
    // path.
    SQLiteDatabase db = getWritableDatabase();
    if (isDatabaseEmpty(db)) {
      try {
        copyDatabase();
      } catch (IOException e) {
        // An IOException is rethrown as an unchecked Error, so callers get no checked exception to
        // handle.
        throw new Error("Error copying database");
      }
    }
  }

  private void copyDatabase() throws IOException {
    // Closing first releases the open handle so the file can be overwritten; getWritableDatabase
    // afterwards opens the copied file.
    this.close();
    // Open your local db as the input stream
    InputStream myInput = mContext.getAssets().open(DATABASE_NAME);
    // Open the empty db as the output stream
    OutputStream myOutput = new FileOutputStream(DATABASE_PATH);
    copyFile(myInput, myOutput);
    SQLiteDatabase openDB = getWritableDatabase();
    openDB.close();
  }

  public static void copyFile(InputStream in, OutputStream out)
      throws IOException {
    try {
      byte[] buffer = new byte[1024];
      int read;
      // Copies in 1024-byte chunks until read reports end of stream with -1.
      while ((read = in.read(buffer)) > 0) {
        out.write(buffer, 0, read);
      }
    } finally {
      // Nested finally blocks close the input even if flushing or closing the output throws.
      try {
        if (out != null) {
          try {
            out.flush();
          } finally {
            out.close();
          }
        }
      } finally {
        if (in != null)
          in.close();
      }
    }
  }

  private boolean isDatabaseEmpty(SQLiteDatabase db) {
    long numRows = DatabaseUtils.queryNumEntries(db, "airports");
    if (numRows > 0) {
      return false;
    } else {
      return true;
    }
  }
}
