/*
 * Runs a contact search from the system search intent and shows the matches in a paged list.
 * handleIntent reads the query and a search type, then replaces any running search with a new
 * SearchAdapter. That adapter starts a SearchTask, an AsyncTask that scans the current database,
 * or every database for type 3, on a background thread. publishResult turns each match into a
 * SearchResult, and onProgressUpdate stores it in the adapter on the UI thread. The search is
 * cancelled on a new search, on onStop and before a type 3 result is opened.
 */
package com.nortetec.elist.search;

import android.app.SearchManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.material.R;
import com.nortetec.elist.viewscreen.ViewActivity;

import java.io.IOException;
import java.util.ArrayList;

import app.core.FeatureFlags;
import app.core.BaseListActivity;
import app.core.LookupResult;
import app.core.CString;
import app.core.ContactFile;
import app.core.FontHolder;
import app.core.DatabaseCache;
import app.core.NameIndex;
import app.core.ContactHolder;

public class SearchActivity extends BaseListActivity {

    int searchType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The progress feature must be requested before super.onCreate and setContentView install
        // the content; onPreExecute and onPostExecute toggle this indeterminate indicator.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        // If the base class has not made a delegate, one is created here; the toolbar becomes the
        // support action bar so setDisplayHomeAsUpEnabled below has a bar to act on.
        Toolbar actionbarToolbar = (Toolbar)findViewById(R.id.toolbar);
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, this);
        }
        delegate.setSupportActionBar(actionbarToolbar);
        actionbarToolbar.setTitle(R.string.search_title);
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, this);
        }
        // The up arrow reaches onOptionsItemSelected as android.R.id.home, which goes back.
        delegate.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewCompat.setNestedScrollingEnabled(findViewById(android.R.id.list), true);
        FeatureFlags.sendScreenView(this, "Search");

        // The launching intent is handled at once; later searches while the activity lives arrive
        // through onNewIntent.
        Intent intent = getIntent();
        handleIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before handleIntent, which reads the query from its argument but
        // APP_DATA from getIntent(); without it a new search would keep the search type of the
        // first intent.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Intents whose action is not ACTION_SEARCH are ignored and the current results stay. A search
     * needs a current database; if ensureCurrentDb still leaves none, the user is told and the
     * activity closes.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            DatabaseCache dbHelper = DatabaseCache.getInstance2(getApplicationContext());
            if(dbHelper.currentDb == null) {
                dbHelper.ensureCurrentDb();
            }
            if(dbHelper.currentDb == null) {
                Toast.makeText(getApplicationContext(), getString(R.string.search_no_database), Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            String q = intent.getStringExtra(SearchManager.QUERY);

            Bundle appData = getIntent().getBundleExtra(SearchManager.APP_DATA);
            // Type 1 is the default; a bundle without the key gives 0 from getInt, which, like 1,
            // searches only the current database, since only 3 widens the range.
            this.searchType = 1;
            if (appData != null) {
                this.searchType = appData.getInt("SearchTypeKey");
            }

            // The old adapter's task is cancelled before the adapter is replaced, so it stops
            // publishing into a list that is no longer shown.
            SearchAdapter adapter = (SearchAdapter) getListAdapter();
            if(adapter != null) {
                if(adapter.currentTask != null) {
                    adapter.currentTask.cancel(true);
                }

                adapter.currentTask = null;
            }

            adapter = new SearchAdapter();
            setListAdapter(adapter);
            adapter.search(q);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> list, View v, int position, long id) {
        SearchAdapter adapter = (SearchAdapter)getListAdapter();
        //a search of type 3 runs over all databases and is stopped before the result is opened
        if(adapter != null && this.searchType == 3) {
            if(adapter.currentTask != null) {
                adapter.currentTask.cancel(true);
            }

            adapter.currentTask = null;
        }

        // Placeholder rows past loadedCount are disabled through isEnabled, so a click normally
        // lands on a loaded SearchResult, whose contact is passed on to ViewActivity.
        SearchResult result = (SearchResult)list.getItemAtPosition(position);

        Intent intent = new Intent(this, ViewActivity.class);
        intent.putExtra("ADAPTER_TYPE", 3);
        intent.putExtra("ID", 0);
        intent.putExtra("CONTACT", result.contact);
        intent.putExtra("SHOWEXPIRATION", false);
        startActivity(intent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        GoogleAnalytics.getInstance(this).reportActivityStart(this);

    }

    /**
     * Stopping cancels the running search so scanning does not continue while the activity is
     * hidden; onStart does not restart it.
     */
    @Override
    protected void onStop() {
        super.onStop();

        SearchAdapter adapter = (SearchAdapter)getListAdapter();
        if(adapter != null) {
            if(adapter.currentTask != null) {
                adapter.currentTask.cancel(true);
            }

            adapter.currentTask = null;
        }

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * One match: dbIndex is the database it came from (the task's currentIndex), position is the
     * record index inside it, and the two texts are the row's title and subtitle as built in
     * publishResult.
     */
    final class SearchResult {
        int dbIndex;
        int position;
        String primaryText;
        String secondaryText;
        ContactHolder contact;
    }

    /**
     * Backs the list with placeholders: getCount reports visibleCount, which runs ahead of
     * loadedCount by up to a page while a search runs. Rows from loadedCount on are empty,
     * disabled and have null items.
     */
    public final class SearchAdapter extends BaseAdapter {

        /**
         * Rows added at a time; visibleCount starts at this value and grows by it whenever loaded
         * results overflow the visible rows.
         */
        private int pageSize = 20;
        /**
         * Number of entries in results that belong to the current search; slots at or beyond it
         * are never shown.
         */
        int loadedCount;
        /**
         * Row count reported to the list; onPostExecute and onCancelled set it back to loadedCount
         * so the placeholders disappear once the search ends.
         */
        int visibleCount = 0;
        ArrayList<SearchResult> results;
        /**
         * Set in search() before the task starts; publishResult reads it to decide whether a row
         * leads with a phone number or a title.
         */
        boolean numericQuery;
        /**
         * The running search, or null after the activity has cancelled it.
         */
        SearchTask currentTask;

        /**
         * Scans records in doInBackground and delivers each match as one progress value, so
         * results, loadedCount and visibleCount change only on the UI thread in onPreExecute,
         * onProgressUpdate, onPostExecute and onCancelled.
         */
        final class SearchTask extends AsyncTask<String, SearchResult, Integer> {

            private SearchAdapter adapter;
            private ContactFile index;
            private int currentIndex;
            private String query;
            /**
             * Time of the last list refresh in milliseconds; starting at zero makes the first
             * result refresh at once.
             */
            private long lastUpdate = 0;
            private long startTime;

            public SearchTask(String query) {
                this.adapter = SearchAdapter.this;
                this.query = query;
            }

            @Override
            protected final Integer doInBackground(String... query) {
                return runSearch(query);
            }

            /**
             * Returns the number of matches over the searched databases, or 0 for an empty query.
             * The query is lowercased and wrapped in a CString with the current database's case
             * table, so it can be compared with caselessCopy() of each field.
             */
            private Integer runSearch(String... query) {

                DatabaseCache dbHelper = DatabaseCache.getInstance2(adapter.getSearchActivity().getApplicationContext());
                if (dbHelper.currentDb == null) {
                    dbHelper.ensureCurrentDb();
                }
                this.index = dbHelper.currentDb;

                final CString.CaseTable fileSource = this.index.fileSource;
                final CString caselessQuery = new CString(fileSource, query[0].toLowerCase());

                if (caselessQuery.toString().length() > 0) {
                    long searchNumber = 0;
                    // "555-12" passes the pattern and becomes 55512; a query of only zeros parses
                    // to 0 and is searched as text, and one too long for a long stays 0 through
                    // the catch below.
                    if (caselessQuery.toString().matches("^\\d\\d\\d(\\-|\\d)*$")) {
                        try {
                            searchNumber = Long.parseLong(caselessQuery.toString().replace("-", ""));
                        } catch (NumberFormatException e) {
                            //phone number cannot be converted to a number
                        }
                    }


                    //determine range of databases to load
                    int firstDbIndex;
                    int lastDbIndex;
                    // Type 3 covers indices 0 to getDbCount()-1; any other type uses only
                    // dbHelper.dbIndex, so the loop below runs once.
                    if(adapter.getSearchActivity().searchType == 3) {
                        firstDbIndex = 0;
                        lastDbIndex = dbHelper.getDbCount() - 1;
                    }
                    else {
                        firstDbIndex = dbHelper.dbIndex;
                        lastDbIndex = firstDbIndex;
                    }

                    int totalFound = 0;
                    // isCancelled in the condition stops the move to the next database after a
                    // cancel; the per-record loops check it too, so a long database is left early.
                    for(this.currentIndex = firstDbIndex; this.currentIndex <= lastDbIndex && !isCancelled(); this.currentIndex++) {
                        if(adapter.getSearchActivity().searchType == 3) {
                            //search every database in turn
                            this.index = dbHelper.selectDb(this.currentIndex, false);
                        }
                        else {
                            if (dbHelper.currentDb == null) {
                                dbHelper.ensureCurrentDb();
                            }
                            this.index = dbHelper.currentDb;
                        }

                        // A database that cannot be selected or fails to open is skipped without
                        // close and adds nothing to the total.
                        if (this.index == null) continue;

                        //prepare index for searching
                        try {
                            this.index.open(adapter.getSearchActivity());
                        }
                        catch (IOException e) {

                            continue;
                        }

                        //run search
                        Integer foundCount;
                        // searchNumber stays 0 for any query that is not a usable number, so that
                        // case takes the text branch.
                        if (searchNumber == 0) {
                            //text query
                            foundCount = 0;
                            LookupResult record = null;
                            // dbVersion serves as the record count; readRecord is called for each
                            // index below it, and null records are skipped.
                            int recordCount = this.index.dbVersion;
                            NameIndex nameIndex = this.index.openSettings();

                            //cache the match result of each field value so repeated values are tested once
                            SparseIntArray lastCache = new SparseIntArray(nameIndex.lastNames + 3);
                            SparseIntArray windowCache = new SparseIntArray(nameIndex.categories + 3);
                            SparseIntArray bitCache = new SparseIntArray(nameIndex.firstNames + 3);
                            SparseIntArray tabCache = new SparseIntArray(nameIndex.groups + 3);

                            // Cache values are -1 for not yet tested, 0 for no match and 1 for a
                            // match, so get(key, -1) tells an untested value from a tested one.
                            int matchCache = -1;
                            boolean matchFound;
                            for (int i = 0; i < recordCount; i++) {
                                if (isCancelled()) {
                                    foundCount = null;
                                    break;
                                }

                                record = this.index.readRecord(i, record);
                                if (record == null) continue;

                                //each further field is tested only if the previous ones did not match
                                matchFound = false;

                                // If two records share a last value and the first found no match,
                                // the second reads 0 from lastCache and moves to the window field
                                // without calling readEmail.
                                matchCache = lastCache.get(record.last, -1);
                                if(matchCache == -1) {
                                    matchFound = this.index.readEmail(record).caselessCopy().contains(caselessQuery);
                                    lastCache.append(record.last, matchFound ? 1 : 0);
                                }
                                else {
                                    matchFound = matchCache > 0;
                                }

                                if(!matchFound) {
                                    matchCache = windowCache.get(record.window, -1);
                                    if(matchCache == -1) {
                                        matchFound = this.index.readName(record).caselessCopy().contains(caselessQuery);
                                        windowCache.append(record.window, matchFound ? 1 : 0);
                                    }
                                    else {
                                        matchFound = matchCache > 0;
                                    }
                                }

                                if(!matchFound) {
                                    matchCache = bitCache.get(record.bits, -1);
                                    if(matchCache == -1) {
                                        matchFound = this.index.readAddress(record).caselessCopy().contains(caselessQuery);
                                        bitCache.append(record.bits, matchFound ? 1 : 0);
                                    }
                                    else {
                                        matchFound = matchCache > 0;
                                    }
                                }

                                if(!matchFound) {
                                    matchCache = tabCache.get(record.code, -1);
                                    if(matchCache == -1) {
                                        matchFound = this.index.readBirthday(record).caselessCopy().contains(caselessQuery);
                                        tabCache.append(record.code, matchFound ? 1 : 0);
                                    }
                                    else {
                                        matchFound = matchCache > 0;
                                    }
                                }

                                // A record is counted once however many fields match; fieldIndex 0
                                // is passed because only numeric rows use it to pick a phone
                                // number.
                                if(matchFound) {
                                    publishResult(i, 0);
                                    foundCount++;
                                }
                            }
                        } else {
                            //number query
                            foundCount = searchByNumber(searchNumber);
                        }

                        //a null result means the search was cancelled
                        if (foundCount != null) {
                            // On cancel foundCount is null and that database's partial count is
                            // dropped, though results it already published stay in the list.
                            totalFound += foundCount;
                        }
                        // Each database opened above is closed before the next one is selected,
                        // cancelled or not.
                        this.index.close(adapter.getSearchActivity());
                    }
                    return totalFound;
                }

                return 0;
            }

            /**
             * Runs on the UI thread before the scan: shows the indicator, shows one page of
             * placeholder rows and resets loadedCount so the list starts empty.
             */
            @Override
            protected final void onPreExecute() {
                adapter.getSearchActivity().setProgressBarIndeterminateVisibility(true);
                adapter.getSearchActivity().setTitle("Searching: " + query);
                adapter.visibleCount = pageSize;
                adapter.loadedCount = 0;
                adapter.notifyDataSetChanged();
                startTime = System.currentTimeMillis();
                super.onPreExecute();
            }

            /**
             * Receives one SearchResult per publishProgress call; results arriving after a cancel
             * are dropped so a superseded search adds no rows.
             */
            @Override
            protected final void onProgressUpdate(SearchResult... values) {
                SearchResult[] results = values;

                if(isCancelled()) {
                    return;
                }

                //update adapter with current result
                SearchResult result = results[0];
                boolean pageVisible = false;
                // Writes into an existing slot when the list holds entries past loadedCount,
                // otherwise appends; either way loadedCount then counts the stored result.
                if(adapter.results.size() > adapter.loadedCount) {
                    adapter.results.set(adapter.loadedCount, result);
                    adapter.loadedCount++;
                }
                else {
                    adapter.results.add(result);
                    adapter.loadedCount = adapter.results.size();
                }

                // With pageSize 20, results 1 to 20 fill the 20 placeholders; the 21st makes
                // loadedCount 21 exceed visibleCount 20, so visibleCount becomes 40 and the list
                // is told the count changed.
                if(adapter.loadedCount > adapter.visibleCount) {
                    pageVisible = true;
                    adapter.visibleCount += pageSize;
                    adapter.notifyDataSetChanged();
                }

                //refresh the list when a page was added, otherwise at most once a second
                long time = System.currentTimeMillis();
                // invalidateViews redraws the rows with new texts; the one-second limit keeps a
                // fast scan from redrawing on every match, and setSelection(0) returns the list to
                // its first row on each refresh.
                if(pageVisible || time > lastUpdate + 1000L) {
                    adapter.getSearchActivity().getListView().invalidateViews();
                    lastUpdate = time;
                    adapter.getSearchActivity().getListView().setSelection(0);
                }

                super.onProgressUpdate(values);
            }

            /**
             * The returned total is not shown; the title and the loaded rows report the outcome.
             */
            @Override
            protected final void onPostExecute(Integer result) {
                Integer finalCount = result;

                adapter.getSearchActivity().setProgressBarIndeterminateVisibility(false);
                adapter.getSearchActivity().setTitle("Search Results: " + query);

                // Dropping visibleCount to loadedCount removes unfilled placeholders; with no
                // matches the list becomes empty.
                adapter.visibleCount = adapter.loadedCount;
                adapter.notifyDataSetChanged();

                super.onPostExecute(finalCount);
            }

            /**
             * Runs instead of onPostExecute once cancel was requested; rows already loaded stay
             * visible.
             */
            @Override
            protected final void onCancelled() {
                adapter.getSearchActivity().setProgressBarIndeterminateVisibility(false);
                adapter.getSearchActivity().setTitle("Search Canceled: " + query);

                adapter.visibleCount = adapter.loadedCount;
                adapter.notifyDataSetChanged();

                super.onCancelled();
            }

            /**
             * Counts records whose phone numbers contain the searched digits as an unbroken run,
             * publishing each matching number. Returns null on cancel, which runSearch treats as
             * no count for this database, and for a number that is not positive.
             */
            private Integer searchByNumber(long searchNumber) {
                if (searchNumber <= 0) {
                    return null;
                }

                LookupResult record = null;
                int foundCount = 0;
                int recordCount = this.index.dbVersion;

                //smallest power of ten above the searched number, used to compare trailing digits
                long searchNumberLength = 1;
                // The loop stops at the first power of ten above the number: 555 gives 1000, 1000
                // gives 10000.
                while(searchNumber >= searchNumberLength) {
                    if (searchNumberLength > Long.MAX_VALUE / 10) {
                        //no larger power of ten fits in a long; the remainder by Long.MIN_VALUE keeps every positive number whole
                        searchNumberLength = Long.MIN_VALUE;
                        break;
                    }
                    searchNumberLength *= 10;
                }

                for (int i = 0; i < recordCount; i++) {
                    if (isCancelled()) {
                        return null;
                    }

                    record = this.index.readRecord(i, record);
                    if (record == null)
                        continue;

                    //test the phone numbers of the record for the searched digits
                    for (int j = 0; j < 2; j++) {
                        // Up to two numbers are tested per record, so a record appears twice when
                        // both contain the digits.
                        long fullKey = this.index.getRecordKey(record, j);
                        if (fullKey == 0) {
                            //stop at the first empty number
                            break;
                        }
                        // Each step drops the last digit and compares the trailing digits:
                        // searching 555 in 4155550123 compares 123, 12, 501, 550, then 555 at
                        // 415555, a match. The loop ends once the remaining number is smaller than
                        // the search.
                        for (long number = fullKey; number >= searchNumber; number /= 10) {
                            if (number % searchNumberLength == searchNumber) {
                                publishResult(i, j);
                                foundCount++;
                                break;
                            }
                        }
                    }
                }

                return foundCount;
            }

            /**
             * Builds the row for record recordIndex of the current database on the background
             * thread and hands it to onProgressUpdate. A numeric row leads with the phone number
             * in field fieldIndex, followed by title and last name; a text row shows title, then
             * last name. Phone number and details are appended when not empty.
             */
            private void publishResult(int recordIndex, int fieldIndex) {
                SearchResult result = adapter.getSearchActivity().new SearchResult();
                ContactHolder contact = recordIndex >= 0 && recordIndex < this.index.dbVersion ? this.index.buildContact(recordIndex) : null;
                result.contact = contact;
                result.dbIndex = currentIndex;
                result.position = recordIndex;
                result.primaryText = adapter.numericQuery ? contact.formatPhoneNumber(fieldIndex, false) : contact.title.toString();
                result.secondaryText = adapter.numericQuery ? contact.title.toString() + ", " + contact.lastName.toString() : contact.lastName.toString();
                if (contact.phoneNumber.computeLength() > 0) {
                    result.secondaryText += " & " + contact.phoneNumber;
                }
                if (contact.details.computeLength() > 0) {

                    // Details follow after ": ", or stand alone when the subtitle is still empty.
                    result.secondaryText = result.secondaryText.length() > 0 ? result.secondaryText + ": " + contact.details.toString() : contact.details.toString();

                }
                publishProgress(result);
            }
        }

        SearchAdapter() {
            super();
            // visibleCount is still 0 here, so the list starts with no reserved capacity and grows
            // as onProgressUpdate appends.
            results = new ArrayList<>(visibleCount);
        }

        /**
         * True only when no placeholder rows remain; until then isEnabled separates loaded rows
         * from placeholders.
         */
        @Override
        public final boolean areAllItemsEnabled() {
            return loadedCount == visibleCount;
        }

        @Override
        public final boolean isEnabled(int position) {
            return position < loadedCount;
        }

        @Override
        public final int getCount() {
            return visibleCount;
        }

        @Override
        public final Object getItem(int position) {
            return position >= loadedCount ? null : results.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Item ids are record positions inside their own database, so results from different
            // databases can share an id; placeholders get -1.
            return position >= loadedCount ? -1L : results.get(position).position;
        }

        /**
         * Rows are reused through a ResultViewHolder kept in the row's tag, so the four TextViews
         * are looked up only when a row is inflated.
         */
        @Override
        public final View getView(int position, View row, ViewGroup parent) {
            ResultViewHolder holder;
            if (row == null) {
                row = getSearchActivity().getLayoutInflater().inflate(R.layout.search_result_row, parent, false);
                holder = new ResultViewHolder();
                holder.titleView = (TextView) row.findViewById(R.id.event_row_title);
                holder.subtitleView = (TextView) row.findViewById(R.id.text2);
                holder.countView = (TextView) row.findViewById(R.id.event_row_date);
                holder.extraView = (TextView) row.findViewById(R.id.event_row_detail);
                row.setTag(holder);
            } else {
                holder = (ResultViewHolder) row.getTag();
            }

            // Placeholder rows are cleared in full because a recycled row may still show an
            // earlier result.
            SearchResult result = position >= loadedCount ? null : results.get(position);
            if (result != null) {
                holder.titleView.setText(result.primaryText);
                holder.subtitleView.setText(result.secondaryText);
                int dbIndex = result.dbIndex;
                DatabaseCache dbHelper = DatabaseCache.getInstance2(getSearchActivity().getApplicationContext());
                // The third view names the source database by its path, which tells the results of
                // a type 3 search apart.
                holder.countView.setText("(" + dbHelper.getDbPathAt(dbIndex) + ")");
                holder.titleView.setTypeface(FontHolder.semibold);
                holder.subtitleView.setTypeface(FontHolder.regular);
                holder.countView.setTypeface(FontHolder.light);
            } else {
                holder.titleView.setText("");
                holder.subtitleView.setText("");
                holder.countView.setText("");
                holder.extraView.setText("");
            }

            // Background colors alternate by position parity, placeholders included.
            if(position % 2 == 1) {
                row.setBackgroundColor(parent.getContext().getResources().getColor(R.color.event_row_odd));
            }
            else {
                row.setBackgroundColor(parent.getContext().getResources().getColor(R.color.event_row_even));
            }

            return row;
        }

        final SearchActivity getSearchActivity() {
            return SearchActivity.this;
        }

        /**
         * Cancels this adapter's earlier task if any, flags numeric queries with the same pattern
         * runSearch uses, and starts a new task; an AsyncTask can execute only once, so each
         * search needs a new SearchTask.
         */
        void search(String query) {
            if(currentTask != null) {
                currentTask.cancel(true);
            }

            this.numericQuery = query.matches("^\\d\\d\\d(\\-|\\d)*$");
            currentTask = new SearchTask(query);
            currentTask.execute(query);
        }

        final class ResultViewHolder {

            protected TextView titleView;
            protected TextView subtitleView;
            protected TextView countView;
            protected TextView extraView;
        }
    }
}
