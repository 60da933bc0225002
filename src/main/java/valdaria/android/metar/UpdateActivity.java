/*
 * Updates the stored airport list on a background thread and shows its progress on screen. A
 * button press starts a fresh single-thread executor running one UpdateThread, and a second press
 * cancels it. The worker downloads the list of ICAO codes, compares it with the codes already
 * stored, and then fills in details for each airport to update from several sources. It saves the
 * results to the database through DataManager. It reports each step to the main thread as a
 * Handler message: negative codes are stages or errors, and non-negative codes are progress values
 * from 0 to 200. A ThreadControl shared by the activity and the worker carries the running flag,
 * pause requests from onPause and onResume, and cancel requests from the button and onDestroy.
 */
package valdaria.android.metar;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.CircularProgressButton;

import valdaria.android.metar.database.DataManager;
import valdaria.android.metar.model.AirportInfo;
import valdaria.android.metar.utils.NetworkStatus;
import valdaria.android.metar.utils.UpdateUtils;
import valdaria.android.metar.utils.network.Downloader;
import valdaria.android.metar.utils.network.UpdateDownloader;
import valdaria.android.metar.utils.parsers.ParserCsv;
import valdaria.android.metar.utils.parsers.ParserHtml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UpdateActivity extends AppCompatActivity {
    /**
     * Replaced at each start, so this field refers to the latest run's control; the handler checks
     * its running flag to drop messages from runs that were stopped.
     */
    ThreadControl threadControl = new ThreadControl();
    private Toolbar mToolbar;
    private ProgressBar mProgressBar;
    private TextView mStatus;
    private TextView mDoneList;
    private CircularProgressButton mUpdateButton;
    private LinearLayout mUpdateContainer;
    private ExecutorService mExecutor;
    private RelativeLayout mNoInternet;

    /**
     * Status and error codes are negative so they cannot collide with progress values, which the
     * worker sends as non-negative message codes and the handler's default case puts on the bar.
     */
    private final int STATUS_UP_TO_DATE = -1;
    private final int STATUS_AVIATIONCSV = -2;
    private final int STATUS_AVIATIONTXT = -3;
    private final int STATUS_FLUGZEUG = -4;
    private final int STATUS_OURAIRPORTS = -5;
    private final int STATUS_FLIGHTSTATS = -6;
    private final int STATUS_DATABASE = -7;
    private final int STATUS_DONE = -8;
    private final int ERROR_AVIATIONTXT = -23;
    private final int ERROR_UPDATE = -20;
    /**
     * Built during activity construction on the main thread, so its messages run there; the worker
     * uses it only after catching OutOfMemoryError, and it shows a toast and closes the screen.
     */
    private final Handler outOfMemoryHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(UpdateActivity.this, R.string.update_out_of_memory, Toast.LENGTH_LONG).show();
            UpdateActivity.this.finish();
        }
    };
    /**
     * Filled from the STATUS_DATABASE message's arguments and shown later by STATUS_DONE; the
     * worker keeps its own local counters.
     */
    private int downloaded = 0;
    private int total = 0;
    /**
     * Runs on the main thread, so it is the only place where the worker's reports touch views.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A cancelled run may still send what it was doing when cancelled.
            if (!threadControl.isRunning())
                return;
            switch (msg.what) {
                // Nothing to update: the bar is filled, the button reset, and shutdown lets the
                // finished task end without interrupting it.
                case STATUS_UP_TO_DATE:
                    mStatus.setText("List of airports is up to date");
                    mProgressBar.setProgress(200);
                    mUpdateButton.setProgress(0);
                    threadControl.stop();
                    mExecutor.shutdown();
                    mUpdateButton.setProgress(0);
                    break;
                case STATUS_AVIATIONCSV:
                    mStatus.setText("Downloading list of airports");
                    break;
                case STATUS_AVIATIONTXT:
                    mStatus.setText("Downloading details from AviationWeather.gov");
                    // Each stage message ticks the stage before it; this first tick sets the text
                    // rather than appending to it, so the list starts fresh on each run.
                    mDoneList.setText("✓ list of airports\n");
                    break;
                case STATUS_FLUGZEUG:
                    mStatus.setText("Downloading details from FlugZeug.info");
                    mDoneList.setText(mDoneList.getText() + "✓ details from AviationWeather.gov\n");
                    break;
                case STATUS_OURAIRPORTS:
                    mStatus.setText("Downloading details from OurAirports.com");
                    mDoneList.setText(mDoneList.getText() + "✓ details from FlugZeug.info\n");
                    break;
                case STATUS_FLIGHTSTATS:
                    mStatus.setText("Downloading details from FlightStats.com");
                    mDoneList.setText(mDoneList.getText() + "✓ details from OurAirports.com\n");
                    break;
                case STATUS_DATABASE:
                    downloaded = msg.arg1;
                    total = msg.arg2;
                    mDoneList.setText(mDoneList.getText() + "✓ details from FlightStats.com");
                    mStatus.setText("Saving to database");
                    break;
                case STATUS_DONE:
                    mStatus.setText("Done" + "\n" + downloaded + "/" + total + " possible to update");
                    mUpdateButton.setProgress(101);
                    threadControl.stop();
                    mExecutor.shutdown();
                    break;
                // Both errors interrupt the executor and stop the control, so later messages from
                // this run are ignored by the running check.
                case ERROR_UPDATE:
                case ERROR_AVIATIONTXT:
                    mExecutor.shutdownNow();
                    threadControl.stop();
                    mUpdateButton.setProgress(-1);
                    mStatus.setText(mStatus.getText() + "\n" + (msg.what == ERROR_AVIATIONTXT
                            ? "Could not download detailed list of airports." : "Could not update list of airports."));
                    mProgressBar.setProgress(0);
                    break;
                // Progress value: the first per-airport loop sends 1 to 100 and the second sends
                // 101 to 200.
                default:
                    mProgressBar.setProgress(msg.what);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        // Set toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.title_activity_update);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mUpdateContainer = (LinearLayout) findViewById(R.id.update_container);
        mProgressBar = (ProgressBar) findViewById(R.id.update_progress);
        mStatus = (TextView) findViewById(R.id.update_status);
        mDoneList = (TextView) findViewById(R.id.done_items);
        mUpdateButton = (CircularProgressButton) findViewById(R.id.update_btn);
        mNoInternet = (RelativeLayout) findViewById(R.id.no_internet_view);
        mUpdateButton.setIndeterminateProgressMode(true);
        mProgressBar.getProgressDrawable().setColorFilter(
                getResources().getColor(R.color.white80), PorterDuff.Mode.SRC_IN);
        // One button both starts and cancels, choosing by the running flag of the current control.
        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!threadControl.isRunning()) {
                    // If not attempting to cancel, start downloading
                    mUpdateButton.setProgress(1);
                    mUpdateContainer.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(0);
                    mStatus.setText("");
                    // A fresh executor is created for each run because shutdownNow leaves the
                    // previous one unusable; likewise a fresh control, as a cancelled one stays so.
                    threadControl = new ThreadControl();
                    mExecutor = Executors.newSingleThreadExecutor();
                    mExecutor.execute(new UpdateThread());
                    // The flag is set on the main thread before this click returns, and the
                    // worker's first message is handled only after that, so the running check does
                    // not drop it.
                    threadControl.start();
                } else {
                    // Cancelling interrupts the worker, makes the handler drop its later messages,
                    // and sets cancelled so a paused worker wakes and a working one stops at its
                    // next check.
                    try {
                        mExecutor.shutdownNow();
                        threadControl.stop();
                        threadControl.cancel();
                    } catch (RejectedExecutionException ree) {
                        ree.printStackTrace();
                    }
                    mUpdateButton.setProgress(0);
                    mStatus.setText(mStatus.getText() + "\nCanceled");
                    mProgressBar.setProgress(0);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Releases a worker paused by onPause; it does nothing when nothing was paused, as on the
        // first resume.
        threadControl.resume();
        // Without a connection, a running update is cancelled the same way as by the second press,
        // and the no-internet view is shown.
        if (!NetworkStatus.isConnected(this)) {
            if (threadControl.isRunning()) {
                mExecutor.shutdownNow();
                threadControl.stop();
                threadControl.cancel();
            }
            mNoInternet.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A finishing activity is not paused, because onDestroy cancels the run instead.
        if (!this.isFinishing())
            threadControl.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mExecutor != null) {
            mExecutor.shutdownNow();
        }
        // Cancelling wakes a worker blocked in waitIfPaused so it ends, and the worker's catch
        // sends no error for a cancelled run.
        threadControl.cancel();
    }

    /**
     * Pause and cancel state is guarded by the lock so that waitIfPaused can block on the
     * condition; running is set and read only by the main thread.
     */
    public class ThreadControl {
        private final Lock lock = new ReentrantLock();
        /**
         * Signalled by resume and by cancel, the two calls that can end a wait.
         */
        private Condition pauseCondition = lock.newCondition();
        private boolean paused = false;
        private boolean cancelled = false;
        private boolean running = false;

        public void start() {
            running = true;
        }

        public void pause() {
            lock.lock();
            try {
                Log.v("ThreadControl", "Pausing");
                paused = true;
            } finally {
                lock.unlock();
            }
        }

        public void resume() {
            lock.lock();
            try {
                Log.v("ThreadControl", "Resuming");
                if (!paused) {
                    return;
                }
                paused = false;
                pauseCondition.signalAll();
            } finally {
                lock.unlock();
            }

        }

        public void cancel() {
            lock.lock();
            try {
                Log.v("ThreadControl", "Cancelling");
                // Cancel cannot be undone: the flag is never cleared, which is why each run gets
                // its own control.
                if (cancelled) {
                    return;
                }
                cancelled = true;
                pauseCondition.signalAll();
            } finally {
                lock.unlock();
            }
        }

        public void stop() {
            running = false;
        }

        /**
         * The worker calls this between stages; the loop re-checks the flags after each wake. It
         * returns normally only when the run is neither paused nor cancelled, and await also
         * throws if shutdownNow interrupts the waiting thread.
         */
        public void waitIfPaused() throws InterruptedException {
            lock.lock();
            try {
                while (paused && !cancelled) {
                    Log.v("ThreadControl", "Going to wait");
                    pauseCondition.await();
                    Log.v("ThreadControl", "Done waiting");
                }
                // A cancelled run ends here, through run()'s generic catch.
                if (cancelled)
                    throw new InterruptedException();
            } finally {
                lock.unlock();
            }
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public boolean isRunning() {
            return running;
        }
    }

    private class UpdateThread implements Runnable {
        // The run keeps the control it was started with, so a later run's control does not
        // revive it once cancelled.
        private final ThreadControl threadControl = UpdateActivity.this.threadControl;

        @Override
        public void run() {
            try {
                // The stage is announced before the first pause check, so the status text is shown
                // even if the run then waits.
                handler.sendEmptyMessage(STATUS_AVIATIONCSV);

                threadControl.waitIfPaused();

                // Download list of airports
                String aviationCsvContent = UpdateDownloader.getAviationCsv();
                // null means the list could not be downloaded: the run fails instead of reporting
                // the list up to date.
                if (aviationCsvContent == null)
                    throw new IOException();
                ParserCsv parserCsv = new ParserCsv(aviationCsvContent);
                final ArrayList<String> newIcaos = parserCsv.getIcaoList();

                threadControl.waitIfPaused();

                // Get currently installed ICAOs
                DataManager dataManager = DataManager.getInstance(UpdateActivity.this);
                final ArrayList<String> oldIcaos = dataManager.getIcaos();

                // Map of AirportInfo from new items
                final HashMap<String, AirportInfo> airportsToUpdate = UpdateUtils.getAddedAirports(
                        oldIcaos, newIcaos);

                threadControl.waitIfPaused();

                final int totalCounter = airportsToUpdate.size();
                if (totalCounter > 0) {

                    threadControl.waitIfPaused();
                    handler.sendEmptyMessage(STATUS_AVIATIONTXT);

                    // The primary stations source is tried first and then the backup; if both
                    // return null, the run ends with ERROR_AVIATIONTXT.
                    String aviationTxtContent = UpdateDownloader.getStationsTxt();
                    if (aviationTxtContent == null) {
                        aviationTxtContent = UpdateDownloader.getStationsTxtBackup();
                    }
                    if (aviationTxtContent != null) {
                        UpdateUtils.fillInfoFromStationsTxt(airportsToUpdate, aviationTxtContent);

                        threadControl.waitIfPaused();
                        handler.sendEmptyMessage(STATUS_FLUGZEUG);

                        String flugzeugContent = UpdateDownloader.getFlugzeugInfo();
                        UpdateUtils.fillInfoFromFlugZeug(airportsToUpdate, flugzeugContent);

                        threadControl.waitIfPaused();

                        handler.sendEmptyMessage(STATUS_OURAIRPORTS);

                        int counter = 0;
                        int downloaded = 0;
                        // An airport whose page fails with IOException is skipped but still
                        // counted, so the bar still reaches 100. With 4 airports the progress
                        // values are 25, 50, 75 and 100.
                        for (Map.Entry<String, AirportInfo> pairs : airportsToUpdate.entrySet()) {
                            // Set by the second press and by onDestroy.
                            if (threadControl.isCancelled()) {
                                break;
                            }
                            AirportInfo airportInfo = pairs.getValue();
                            try {
                                String url = String.format(Downloader.upOurAirports,
                                        airportInfo.getICAO());
                                ParserHtml parserHtml = new ParserHtml(url);
                                parserHtml.parseFromOurAirports(airportInfo);
                                downloaded++;
                            } catch (IOException e) {
                                ;
                            }
                            counter++;
                            // Integer division: with 3 airports the values are 33, 66 and 100.
                            int progress = counter * 100 / totalCounter;
                            handler.sendEmptyMessage(progress);
                        }

                        // After a cancel breaks the loop, this call throws, so a cancelled run
                        // never reaches the database write.
                        threadControl.waitIfPaused();
                        handler.sendEmptyMessage(STATUS_FLIGHTSTATS);

                        counter = 0;
                        downloaded = 0;
                        for (Map.Entry<String, AirportInfo> pairs : airportsToUpdate.entrySet()) {
                            if (threadControl.isCancelled()) {
                                break;
                            }
                            AirportInfo airportInfo = pairs.getValue();
                            try {
                                String url = String.format(Downloader.upFlightStats,
                                        airportInfo.getICAO());
                                ParserHtml parserHtml = new ParserHtml(url, true);
                                parserHtml.parseFromFlightStats(airportInfo);
                                downloaded++;
                            } catch (IOException e) {
                                ;
                            }
                            counter++;
                            // Offset by 100 so this loop fills the second half of the bar: with 4
                            // airports it sends 125, 150, 175 and 200.
                            int progress = counter * 100 / totalCounter + 100;
                            handler.sendEmptyMessage(progress);
                        }

                        threadControl.waitIfPaused();

                        // Sent before the insert so the screen shows the saving stage during the
                        // write; arg1 holds the count from the second loop only, because
                        // downloaded is reset before that loop.
                        Message msg = new Message();
                        msg.what = STATUS_DATABASE;
                        msg.arg1 = downloaded;
                        msg.arg2 = totalCounter;
                        handler.sendMessage(msg);
                        // The done status follows the insert, so it appears only after the
                        // airports are written.
                        dataManager.insertManyAirportsInfo(airportsToUpdate);
                        handler.sendEmptyMessage(STATUS_DONE);
                    } else {
                        // failed to download detailed list of airports from AviationWeatherGov
                        // and the backup
                        handler.sendEmptyMessage(ERROR_AVIATIONTXT);
                    }
                } else {
                    handler.sendEmptyMessage(STATUS_UP_TO_DATE);
                }
            } catch (OutOfMemoryError e) {
                // OutOfMemoryError is not an Exception, so it is caught separately and closes the
                // screen instead of showing an error status.
                outOfMemoryHandler.sendEmptyMessage(0);
            } catch (Exception e) {
                // Any other failure ends the run with an error; a cancelled run ends silently.
                e.printStackTrace();
                // A cancel surfaces here as the InterruptedException from waitIfPaused or as an
                // interrupted download, and the check keeps it silent.
                if (!threadControl.isCancelled())
                    handler.sendEmptyMessage(ERROR_UPDATE);
            }
        }
    }
}
