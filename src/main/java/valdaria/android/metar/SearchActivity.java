/*
 * Searches the airport database as the user types, by any mix of ICAO, IATA, city, country and
 * name. Text changes are debounced through mHandler: each change cancels the pending message and
 * posts a new one a second later, which runs refreshList. Scrolling near the end calls
 * loadMoreToList, which appends later pages to the same result list. The chosen fields live in
 * mCheckedItems and are edited by the filter dialog; createFlag turns them into a letter flag for
 * every DataManager query. The query field holds the latest text and is read by the handler, the
 * scroll listener and onResume.
 */
package valdaria.android.metar;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import valdaria.android.metar.database.DataManager;
import valdaria.android.metar.model.Airport;
import valdaria.android.metar.ui.EndlessScrollListener;
import valdaria.android.metar.ui.adapters.SearchListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchActivity extends AppCompatActivity {
    /**
     * The what value of the debounce messages, which lets removeMessages cancel only these.
     */
    private static final int MESSAGE_TEXT_CHANGED = 0;
    /**
     * Milliseconds to wait after the last keystroke before searching.
     */
    private static final int AUTOCOMPLETE_DELAY = 1000;

    private DataManager mDataManager;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    private List<Airport> mSearchResult;
    private Context mContext;
    private SearchView searchView;
    private ListView mListView;
    private SearchListAdapter mSearchListAdapter;

    private InputMethodManager mInputMethodManager;

    private LinearLayout listContainer;
    private LinearLayout emptyState;

    /**
     * Indices into options of the fields to search by. It starts as {0, 4}, matching the two true
     * entries of itemsState, so ICAO and Name are chosen by default.
     */
    private ArrayList<Integer> mCheckedItems = new ArrayList<>();
    private int currentPage = 0;
    /**
     * Initial check marks of the filter dialog, parallel to options.
     */
    private boolean[] itemsState = {true, false, false, false, true};
    private String[] options = {"ICAO", "IATA", "City", "Country", "Name"};
    private String query = "";

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the text as it was when the message was posted; currentPage is whatever
            // the scroll listener last stored.
            if (msg.what == MESSAGE_TEXT_CHANGED) {
                refreshList((String) msg.obj, currentPage);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.action_search);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mInputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);

        mContext = this;

        mSearchListAdapter = new SearchListAdapter(mContext);

        mDataManager = DataManager.getInstance(this);
        emptyState = (LinearLayout) findViewById(R.id.empty_state);
        listContainer = (LinearLayout) findViewById(R.id.search_results);
        mListView = (ListView) findViewById(R.id.search_list);
        RelativeLayout emptyView = (RelativeLayout) findViewById(R.id.no_results);
        // The ListView shows this view itself whenever the adapter has no rows.
        mListView.setEmptyView(emptyView);

        LinearLayout header = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.list_view_divider, mListView, false);
        // The divider header is not selectable, and it is added here, before onResume sets the
        // adapter.
        mListView.addHeaderView(header, null, false);

        mListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                String enteredText = query;
                if (enteredText != null) {

                    // Stores the page the listener asks for, so later debounced refreshes pass it
                    // along.
                    currentPage = page;
                    loadMoreToList(enteredText, page);
                }
            }
        });

        mCheckedItems.add(0);
        mCheckedItems.add(4);

        setDialogBuilder();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When returning with text still entered, reruns the first page of the search with the
        // text lowercased in the default locale, then reattaches the adapter.
        if(query.length() > 0) {
            DataManager dataManager = DataManager.getInstance(this);
            mSearchResult = dataManager.getMatch(createFlag(),
                    query.toLowerCase(Locale.getDefault()), 0);
            mSearchListAdapter.setDataList((ArrayList<Airport>) mSearchResult);
        }
        mSearchListAdapter.notifyDataSetChanged();
        mListView.setAdapter(mSearchListAdapter);
    }

    private void setDialogBuilder() {
        builder = new AlertDialog.Builder(this);
        builder
                .setPositiveButton("Ok", null)
                .setTitle(Html.fromHtml("<font color='#000000'>Search by: </font>"))
                .setMultiChoiceItems(options, itemsState, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            // Checking adds the index. Unchecking removes one occurrence by value:
                            // Integer.valueOf makes this call remove(Object) rather than
                            // remove(int), which would drop the element at that position instead.
                            mCheckedItems.add(which);
                        } else if (mCheckedItems.contains(which)) {
                            mCheckedItems.remove(Integer.valueOf(which));
                        }
                    }
                });
        dialog = builder.create();
    }

    private void refreshList(String enteredText, int page) {
        // Replaces the result list with the first page of matches for the trimmed text.
        mSearchResult = mDataManager.getMatch(createFlag(), enteredText.trim(), 0);

        // Visibility depends on the current query, not on enteredText. If the box was cleared
        // after the message was posted, both the list and the empty state are hidden.
        if (query.length() != 0) {
            mSearchListAdapter.setDataList((ArrayList<Airport>) mSearchResult);
            mSearchListAdapter.notifyDataSetChanged();
            listContainer.setVisibility(View.VISIBLE);
            emptyState.setVisibility(View.GONE);
            if (mSearchResult.isEmpty()) {
                // With no matches, the soft keyboard is toggled.
                mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        } else {
            listContainer.setVisibility(View.GONE);
            emptyState.setVisibility(View.GONE);
        }
    }

    private void loadMoreToList(String enteredText, int page) {
        // Fetches the given page of matches with the same field flag and appends it to the
        // existing results.
        List<Airport> newData = mDataManager.getMatch(createFlag(), enteredText.trim(), page);
        try {
            // Before any search has filled mSearchResult it is null; the NullPointerException from
            // addAll is caught and only logged, so nothing is appended.
            mSearchResult.addAll(newData);
            mSearchListAdapter.setDataList((ArrayList<Airport>) mSearchResult);
            mSearchListAdapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            Log.d("NPE", e.toString());
        }
    }

    /**
     * Builds the field flag: one letter per checked option, a to e for indices 0 to 4, in that
     * fixed order whatever the order of mCheckedItems. The default {0, 4} gives "ae", and also
     * checking City gives "ace". With nothing checked it returns "".
     */
    private String createFlag() {
        String message = "";
        if (mCheckedItems.contains(0))
            message += "a";
        if (mCheckedItems.contains(1))
            message += "b";
        if (mCheckedItems.contains(2))
            message += "c";
        if (mCheckedItems.contains(3))
            message += "d";
        if (mCheckedItems.contains(4))
            message += "e";

        return message;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                query = newText;

                boolean checkedItemsExist = !mCheckedItems.isEmpty();

                // Empty text posts nothing. With no fields chosen, the keyboard is toggled and a
                // warning is shown instead of searching.
                if (!query.isEmpty()) {
                    if (checkedItemsExist) {
                        // Dropping the pending message restarts the one-second wait on each
                        // keystroke. Typing "EGLL" quickly therefore ends in a single search about
                        // a second after the last key.
                        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                        Message msg = Message.obtain(mHandler, MESSAGE_TEXT_CHANGED, query);
                        mHandler.sendMessageDelayed(msg, AUTOCOMPLETE_DELAY);
                    } else {
                        mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        Snackbar.make(findViewById(R.id.appbar),
                                R.string.no_options_selected_warning,
                                Snackbar.LENGTH_SHORT).show();
                    }
                }

                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search returns to the empty state; opening it, below, hides both
                // views until results arrive.
                listContainer.setVisibility(View.GONE);
                emptyState.setVisibility(View.VISIBLE);
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listContainer.setVisibility(View.GONE);
                emptyState.setVisibility(View.GONE);
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.filter_list) {
            // Shows the dialog built once in setDialogBuilder; its listener edits mCheckedItems
            // directly.
            dialog.show();
        } else if (id == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }
}
