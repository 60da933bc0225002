/*
 * Shows up to a day of an airport's past METAR reports as pages of a ViewPager. onCreate starts
 * DownloadThread on a single-thread executor. The thread downloads the history, runs
 * MetarInterpreter.processBasics on each report, and thins the list into two parallel lists: the
 * chosen reports and their ages in whole hours. The worker never touches views; it posts
 * updateRunnable through the main-thread handler, and updateUI then hides the progress layout and
 * hands both lists to MetarHistoryPagerAdapter. When no history is found, it posts a toast and
 * finishes instead.
 */
package valdaria.android.metar;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import valdaria.android.metar.database.DataManager;
import valdaria.android.metar.model.Airport;
import valdaria.android.metar.model.metar.Metar;
import valdaria.android.metar.ui.adapters.MetarHistoryPagerAdapter;
import valdaria.android.metar.utils.exceptions.MetarNotFoundException;
import valdaria.android.metar.utils.interpretes.MetarInterpreter;
import valdaria.android.metar.utils.network.BasicDownloader;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MetarHistoryActivity extends AppCompatActivity {

    private Airport mAirport;
    private DataManager mDataManager;
    private Toolbar mToolbar;
    private Context mContext;

    private ViewPager mViewPager;
    /**
     * Entry i of mMetarHistoryTitles is the hour label for entry i of mMetarHistory;
     * DownloadThread fills both before posting updateRunnable.
     */
    private LinkedList<Metar> mMetarHistory;
    private LinkedList<Integer> mMetarHistoryTitles;

    /**
     * Built with the activity on the main thread, so runnables posted to it from the worker run on
     * the UI thread.
     */
    private final Handler handler = new Handler();
    private ExecutorService mExecutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long airportId = getIntent().getLongExtra("airportId", 1);

        mContext = this;
        mMetarHistory = new LinkedList<>();
        mMetarHistoryTitles = new LinkedList<>();
        mExecutor = Executors.newSingleThreadExecutor();
        mDataManager = DataManager.getInstance(this);
        mAirport = mDataManager.getAirportById(airportId);
        // The download starts before the layout is set, but its results reach the views only
        // through the handler, whose messages run after onCreate returns.
        mExecutor.execute(new DownloadThread());

        setContentView(R.layout.activity_metar_history);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(mAirport.getInfo().getICAO());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mViewPager = (ViewPager) findViewById(R.id.pager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown() refuses new tasks but lets a running download finish.
        mExecutor.shutdown();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    private class DownloadThread implements Runnable {

        public void run() {
            try {
                LinkedList<Metar> metarHistoryTempList = BasicDownloader.getMetarHistory(mAirport);

                for (int i = 0; i < metarHistoryTempList.size(); i++) {
                    Metar metar = metarHistoryTempList.get(i);
                    MetarInterpreter metarInterpreter = new MetarInterpreter(mContext, metar);
                    metar = metarInterpreter.processBasics();
                    // Each report is replaced in place by the interpreter's processed result.
                    metarHistoryTempList.set(i, metar);
                }

                int twoHoursMs = 2 * 60 * 60 * 1000;
                Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

                // Seconds and milliseconds are zeroed, so ages are measured from the start of the
                // current minute.
                now.set(Calendar.SECOND, 0);
                now.set(Calendar.MILLISECOND, 0);

                long firstElementTime = now.getTimeInMillis();
                long targetTime = firstElementTime;

                // Pick at most one METAR per two-hour step over the last 24 hours
                for (int i = 2; i <= 24; i += 2) {

                    // A new iterator starts from the head on each pass; earlier removals mean the
                    // head is always the first report not yet dropped or chosen.
                    ListIterator<Metar> listIterator = metarHistoryTempList
                            .listIterator();

                    // Reports less than two hours older than the current target are removed,
                    // except the last one left, which is kept with label 24. The first report at
                    // least two hours older is chosen and becomes the new target. Example, at
                    // 12:00 with reports at 11:30, 10:30, 09:55 and 08:30: the first two are
                    // dropped, and 09:55 is taken with label 2. Next, 08:30 is only 1 h 25 min
                    // older, but it is the last report, so it is added with label 24.
                    while (listIterator.hasNext()) {
                        Metar tempMetar = listIterator.next();
                        // A report newer than the target gives a negative difference and is
                        // dropped like a close one.
                        long differenceInMilliseconds = targetTime - tempMetar.getObservationDate().getTimeInMillis();
                        if (differenceInMilliseconds < twoHoursMs) {
                            if (!listIterator.hasNext()) {
                                mMetarHistory.add(tempMetar);
                                mMetarHistoryTitles.add(24);
                                listIterator.remove();
                                continue;
                            } else {
                                listIterator.remove();
                                continue;
                            }
                        } else {
                            targetTime = tempMetar.getObservationDate().getTimeInMillis();
                            mMetarHistory.add(tempMetar);
                            // Rounded to the nearest hour: 2 h 50 min gives 3.
                            mMetarHistoryTitles.add(
                                    (int) Math.round((firstElementTime - targetTime) / (60 * 60 * 1000.0))
                            );
                            listIterator.remove();
                            break;
                        }
                    }
                }
                handler.post(updateRunnable);


            } catch (MetarNotFoundException e) {
                // The error path also goes through the handler, so the toast is shown and the
                // activity finished on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, mContext.getString(R.string.any_metar_history), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        }
    }

    private void updateUI() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.metar_history_downloading);
        layout.setVisibility(View.GONE);
        mViewPager.setAdapter(new MetarHistoryPagerAdapter(getSupportFragmentManager(),
                mMetarHistory, mMetarHistoryTitles));
    }

    /**
     * Created with the activity and posted by DownloadThread once both lists are complete.
     */
    final Runnable updateRunnable = new Runnable() {
        public void run() {
            updateUI();
        }
    };
}
