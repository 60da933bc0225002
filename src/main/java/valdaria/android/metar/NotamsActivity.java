/*
 * Shows the NOTAMs of one airport, chosen by the "airportId" intent extra. onCreate queues a
 * DownloadThread on a single-thread executor. That task fetches the list, runs each entry through
 * NotamInterpreter and posts back to the main-thread handler. There updateUI hides the progress
 * view and inflates one box per NOTAM. mNotams is written by the background task and read by
 * updateUI, which runs only after that task posts it. Tapping a box whose field E is filled opens
 * a dialog with the raw text.
 */
package valdaria.android.metar;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import valdaria.android.metar.database.DataManager;
import valdaria.android.metar.model.Airport;
import valdaria.android.metar.model.Notam;
import valdaria.android.metar.utils.UnitsConverter;
import valdaria.android.metar.utils.exceptions.NotamNotFoundException;
import valdaria.android.metar.utils.interpreters.NotamInterpreter;
import valdaria.android.metar.utils.network.BasicDownloader;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotamsActivity extends AppCompatActivity {
    private DataManager mDataManager;
    private Airport mAirport;
    private UnitsConverter mUnitsConverter;
    private Context mContext;
    /**
     * Created during construction on the main thread, so it posts to the main looper; every UI
     * change started from DownloadThread goes through it.
     */
    private final Handler handler = new Handler();
    private ArrayList<Notam> mNotams = new ArrayList<Notam>();
    private ExecutorService mExecutor;
    final Runnable updateRunnable = new Runnable() {
        public void run() {
            updateUI();
        }
    };
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the extra is missing, the airport with id 1 is loaded.
        long airportId = getIntent().getLongExtra("airportId", 1);
        mContext = this;
        mDataManager = DataManager.getInstance(this);
        mExecutor = Executors.newSingleThreadExecutor();
        mUnitsConverter = new UnitsConverter(this);
        mAirport = mDataManager.getAirportById(airportId);

        // The task is queued before setContentView, but its results reach the UI only through
        // handler posts, which run after onCreate returns, so the views exist by then.
        mExecutor.execute(new DownloadThread());

        setContentView(R.layout.activity_notams);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setTitle(mAirport.getInfo().getICAO());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets a running download finish but accepts no new tasks.
        mExecutor.shutdown();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, including ones it does not handle.
        return true;
    }

    private void updateUI() {
        LinearLayout notamsContainer = (LinearLayout) findViewById(R.id.notams_container);
        LinearLayout downloading = (LinearLayout) findViewById(R.id.notams_downloading);
        downloading.setVisibility(View.GONE);

        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Boxes are inflated with attachToRoot false and then added by hand, one per NOTAM, in
        // list order.
        for (Notam notam : mNotams) {
            LinearLayout box = (LinearLayout) inflater.inflate(R.layout.fragment_notam_single, notamsContainer, false);
            TextView date = (TextView) box.findViewById(R.id.notam_date);
            TextView content = (TextView) box.findViewById(R.id.notam_content);
            // Only entries with a filled field E get the date line and the tap dialog. A begin and
            // end give "begin - end", while a permanent end shows only the begin time. Other
            // entries show their raw text and keep the layout's default date text.
            if (notam.getFieldE().length() > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(mUnitsConverter.clock(notam.getBeginDate()));
                if (!notam.isEndDatePerm()) {
                    sb.append(" - ");
                    sb.append(mUnitsConverter.clock(notam.getEndDate()));
                }
                date.setText(sb.toString());
                content.setText(notam.getFieldE());
                box.setOnClickListener(new NotamBoxClickListener(this, notam.getRaw()));
            } else {
                content.setText(notam.getRaw());
            }
            notamsContainer.addView(box);
        }
    }

    /**
     * Holds the raw text of one NOTAM, so each box opens a dialog with its own message.
     */
    private final class NotamBoxClickListener implements View.OnClickListener {
        private String raw;
        private Context mContext;

        public NotamBoxClickListener(Context context, String raw) {
            this.mContext = context;
            this.raw = raw;
        }

        @Override
        public void onClick(View v) {
            // ContextThemeWrapper applies the alert dialog style. The title is forced to black
            // through an HTML font tag, and the null Ok listener just closes the dialog.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(
                    mContext, R.style.MetarTheme_AlertDialog));
            alertDialog.setTitle(Html.fromHtml("<font color='#000000'>Notam</font>"));
            alertDialog.setMessage(raw);
            alertDialog.setPositiveButton("Ok", null);
            alertDialog.setCancelable(true);
            alertDialog.create().show();
        }
    }

    private class DownloadThread implements Runnable {

        @Override
        public void run() {
            try {
                mNotams = BasicDownloader.getNotams(mAirport);
                // Replaces each entry in place by index, so the list keeps its order while it
                // comes to hold the interpreted NOTAMs.
                for (int i = 0; i < mNotams.size(); i++) {
                    Notam notam = mNotams.get(i);
                    NotamInterpreter notamInterpreter = new NotamInterpreter(mContext, notam);
                    mNotams.set(i, notamInterpreter.process());
                }
            } catch (NotamNotFoundException e) {
                // When no NOTAMs are found, the toast and finish run on the main thread through
                // the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, mContext.getString(R.string.any_notam), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }

            // Reached both after a normal download and after the not-found branch.
            handler.post(updateRunnable);
        }
    }
}
