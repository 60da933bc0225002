package valdaria.android.metar.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import valdaria.android.metar.R;
import valdaria.android.metar.cluster.InputPoint;
import valdaria.android.metar.database.DataManager;
import valdaria.android.metar.model.MarkerData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Class for marker provider.
 */
public class MarkersProvider {


    private Context mContext;
    private ArrayList<InputPoint> mPoints;
    private WeakReference<GenerateCallback> mGenerateCallback;
    private GenerateTask mGenerateTask;

    /**
     * Created lazily on first use, with no synchronization.
     */
    private static MarkersProvider instance = null;

    /**
     * Getting the instance.
     *
     * @return the instance
     */
    public static MarkersProvider getInstance() {
        if (instance == null) {
            instance = new MarkersProvider();
        }
        return instance;
    }


    /**
     * Generate markers.
     *
     * @param context          the context
     * @param generateCallback the generate callback
     * @param userLocation     the current location
     */
    public void generate(Context context, GenerateCallback generateCallback, LatLng userLocation) {
        // Clearing the points makes hasPoints return false until the new task finishes.
        mPoints = null;
        mContext = context;
        // A weak reference lets the callback's owner be collected while the long-lived singleton's
        // task is still running.
        mGenerateCallback = new WeakReference<>(generateCallback);
        // A task still running is cancelled, so its points never reach the new callback.
        if (mGenerateTask != null) {
            mGenerateTask.cancel(false);
        }
        mGenerateTask = new GenerateTask(userLocation);
        mGenerateTask.execute();
    }

    /**
     * On finished work of  GenerateTask.
     *
     * @param points the markers
     */
    private void onGenerateTaskFinished(ArrayList<InputPoint> points) {
        mPoints = points;
        // The points are stored even if the callback was already collected, so getPoints can still
        // serve them.
        if (mGenerateCallback != null) {
            GenerateCallback callback = mGenerateCallback.get();
            if (callback != null) {
                callback.onMarkersProvided(points);
            }
            // The callback fires at most once for each generate call.
            mGenerateCallback = null;
        }
    }


    /**
     * Check if points were already generated.
     *
     * @return true if has point
     */
    public boolean hasPoints() {
        return mPoints != null;
    }


    /**
     * Gets a group of points for cluster.
     *
     * @return the points
     */
    public ArrayList<InputPoint> getPoints() {
        return mPoints;
    }


    private class GenerateTask extends AsyncTask<Void, Void, ArrayList<InputPoint>> {

        private MarkerData userMarker;

        /**
         * Runs on the thread that calls generate and needs mContext, which generate sets before
         * building the task. A null location leaves out the user marker.
         */
        GenerateTask(LatLng userCurrentLocation) {


            if (userCurrentLocation != null) {

                //Marker of current user locations
                userMarker = new MarkerData(userCurrentLocation,
                        mContext.getString(R.string.marker_current_location),
                        "");

            }

        }

        @Override
        protected ArrayList<InputPoint> doInBackground(Void... voids) {
            ArrayList<InputPoint> points = new ArrayList<>();
            //Get airport markers
            DataManager manager = DataManager.getInstance(mContext);
            ArrayList<MarkerData> airportMarkers = manager.getMarkers();
            InputPoint point;

            // When present, the user marker comes first in the list, ahead of all airports.
            if (userMarker != null) {
                point = new InputPoint(userMarker.getLatLng(), userMarker);
                points.add(point);
            }

            //Create points from the airport markers
            for (MarkerData marker : airportMarkers) {
                point = new InputPoint(marker.getLatLng(), marker);
                points.add(point);
            }
            return points;
        }


        @Override
        protected void onPostExecute(ArrayList<InputPoint> result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so mPoints and the callback are updated
            // there.
            onGenerateTaskFinished(result);
        }
    }


    /**
     * Interface for markers provider.
     */
    public interface GenerateCallback {
        /**
         * On markers provided.
         *
         * @param points the points
         */
        void onMarkersProvided(ArrayList<InputPoint> points);

        /**
         * On  Metars Downloading Finished.
         */
        void onMetarsDownloadingFinished();
    }

}
