/*
 * First screen of the app: it fills the METAR database from a bundled file on a background thread,
 * then lets the user continue to MainActivity. The "pref_key_user_startup" preference decides
 * whether the screen shows at all; when it is false, onCreate forwards straight to MainActivity.
 * While the screen shows, the Go button stays disabled until InitDatabaseTask's onPostExecute
 * runs. A click stores the skip checkbox as the inverted preference before leaving. The task
 * closes the shared database when it ends, and onDestroy closes it only when no task is still
 * running.
 */
package valdaria.android.metar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import valdaria.android.metar.database.MetarDatabase;

public class HelloActivity extends AppCompatActivity {


    private Button mButtonGo;
    private CheckBox mSkipCheckbox;
    private ProgressBar mProgressBar;
    private TextView mTextLoading;

    private MetarDatabase mDatabase;
    private InitDatabaseTask mInitDatabaseTask;
    private SharedPreferences mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With readAgain false, XML defaults do not overwrite a value the user has already stored.
        PreferenceManager.setDefaultValues(this, R.xml.user_preferences, false);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        mDatabase = new MetarDatabase(this);

        boolean showStartup = mPreferences.getBoolean("pref_key_user_startup", true);
        if (!showStartup) {
            // finish() does not end onCreate, so it returns here: the database was filled on the
            // start that stored this choice.
            skipHello(this);
            return;
        }

        setContentView(R.layout.activity_hello);
        getWindow().setBackgroundDrawableResource(R.drawable.background_clouds);

        mTextLoading = (TextView) findViewById(R.id.hello_loading_text);
        mProgressBar = (ProgressBar) findViewById(R.id.hello_loading);

        mSkipCheckbox = (CheckBox)findViewById(R.id.hello_checkbox_skip);
        // Reaching this line means showStartup is true, so the box always starts unchecked.
        mSkipCheckbox.setChecked(!showStartup);


        mButtonGo = (Button) findViewById(R.id.hello_button);
        mButtonGo.setEnabled(false);
        final Context activity = this;
        mButtonGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = mSkipCheckbox.isChecked();
                SharedPreferences.Editor editor;
                editor = HelloActivity.this.mPreferences.edit();
                // A checked box means "skip next time", so the preference stores its inverse;
                // commit() writes synchronously, so the value is saved before MainActivity starts.
                editor.putBoolean("pref_key_user_startup", !isChecked);
                editor.commit();
                skipHello(activity);
            }
        });

        mInitDatabaseTask = (InitDatabaseTask) new InitDatabaseTask().execute();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A running InitDatabaseTask still uses the database; it closes it when it ends.
        if (mDatabase != null && (mInitDatabaseTask == null
                || mInitDatabaseTask.getStatus() == AsyncTask.Status.FINISHED)) {
            mDatabase.close();
        }

    }

    /**
     * Starts MainActivity and finishes this one, so Back from MainActivity does not return to this
     * screen.
     */
    private void skipHello(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private class InitDatabaseTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread; the views are touched only in onPostExecute, which runs on
            // the main thread.
            HelloActivity.this.mDatabase.populateDatabseFromFile();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            HelloActivity.this.mTextLoading.setVisibility(View.GONE);
            HelloActivity.this.mProgressBar.setVisibility(View.GONE);
            HelloActivity.this.mButtonGo.setEnabled(true);
            HelloActivity.this.mDatabase.close();
            super.onPostExecute(aVoid);
        }
    }
}
