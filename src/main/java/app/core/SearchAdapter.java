/*
 * Backs an expandable list whose rows are category groups followed by contact rows, so any
 * position below groups.size() is a category and the rest index the found contacts. search()
 * chooses a searchMode from the preferences and the database sort order, then takes one of four
 * paths. An empty query shows the whole database; mode 3 scrolls to the closest row; modes 2, 4, 5
 * and 6 run a SearchTask that fills matchIndexes and resultCount; any other mode posts the text to
 * a background HandlerThread. The getters and view builders read the shared groups, childMap,
 * matchIndexes and resultCount, so those must be updated together before notifyDataSetChanged.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/** Expandable list adapter that shows search results, with matching category groups
 * listed before the contact rows.
 */
public class SearchAdapter extends BaseExpandableListAdapter {

    /**
     * Called from getGroupView with a contact's sourceId and its group position, when a contact
     * row at or past the last visible position is bound and that contact is ready and the access
     * flags allow it.
     */
    public interface OnItemChangedListener {
        void onItemChanged(int row, int column);
    }

	/**
	 * Always returns true; the result of an asynchronous search arrives later through SearchTask
	 * or the lookup handlers.
	 */
	protected boolean search(Context c, String s){
		s = (s == null) ? "" : s;// Force the string to be non-null
		int length = s.length();
		DatabaseCache cache = DatabaseCache.getInstance2(c);
		// searchType is copied from the database on every call because updateSearchMode and the
		// mode-3 branch read it.
		this.searchType = this.database.sortOrder;
		boolean searchText;
		// Text search of categories is considered only for queries of three or more characters,
		// with white-pages results enabled and a sort order other than 2 or 3; it is then wanted
		// when the current database header is not enabled.
		if (length >= 3 &&
				this.showWhitePages &&
				this.searchType != 2 && this.searchType != 3) {
			if (cache.currentDb == null) {
				cache.ensureCurrentDb();
			}
			searchText = !cache.currentDb.dbHeader.enabled;
		} else {
			searchText = false;
		}
		// displayMode overrides the check: 1 always gives false and 2 always gives true, so
		// displayMode 2 searches categories even for a one-letter query.
		searchText = (searchText && this.displayMode != 1) || this.displayMode == 2;

		this.query = new CString(this.alphabet, s);

		SharedPreferences prefs = c.getSharedPreferences("smartlistOptions", Context.MODE_PRIVATE);
		boolean smartSearchEnabled = prefs.getBoolean("SmartSearchOn", true);
		// SmartSearchOn (default true) gives method 3; otherwise SearchMethod 0 gives 0, and any
		// other stored value, including the default 1, gives 1.
		int searchMethod = smartSearchEnabled ? 3: (prefs.getInt("SearchMethod", 1) == 0) ?
				0:
				1;

		this.updateSearchMode(searchMethod, s);
		// Empty query: the query becomes an empty CString and the counts return to the full
		// database, so every row is listed in database order and areAllItemsEnabled holds.
		if (this.searchMode == 0) {
			this.resultCount  = this.totalCount;
			this.query = new CString(this.alphabet, new byte[1], 0, 0, (short) 0);
			this.selectedPosition =	0;
			this.totalCount = this.database.count;
			this.resultCount = this.totalCount;
			notifyDataSetChanged();
			// Passing true makes rebuildGroups clear the category groups without searching them.
			rebuildGroups(c, true);
			this.selectAndRefresh(this.resultCount, true);
		} else if (this.searchMode == 3) {
			boolean foundMatch = false;
			int[] todoMoveIntVal4ResetSelection = new int[]{0};
			RecordSearcher searcher = this.searcher;
			CString pattern = this.query;
			LookupResult tempResult = new LookupResult();

			int pivot_;
			int lowerBound = 0;
			// Positions are kept in one-element arrays so navigateIndex can move them in place; a
			// return of 0 is taken as leave to read the row there.
			int[] position = new int[1];
			int[] previousPosition = new int[1];
			int result = 0;
			int count;
			CString.CStringRef value = new CString.CStringRef();
			final int sortOrder = searcher.database.sortOrder;

			// A null or empty pattern counts as found and selects row 0; an empty database leaves
			// foundMatch false and nothing moves.
			if (pattern != null && pattern.computeLength() != 0) {
				if ((count = searcher.database.count) != 0) {
					if (sortOrder == 3)
						pattern = RecordSearcher.normalizeNumberPrefix(pattern);
					// keep only the digits, without leading zeros, and put the prefix in front
					else if (sortOrder == 2) {
						final CString digits = new CString(searcher.encoding, pattern.toString().replaceAll("[^0-9]", ""));
						// Leading zeros are dropped: "0049 12" keeps "004912" and
						// becomes "4912"; a run of only zeros becomes "0".
						pattern = new CString(searcher.encoding, digits.toString().replaceFirst("^0+(?=.)", ""));
						// A positive schema version is written in front of the digits, e.g.
						// version 49 with digits "12" gives "4912".
						if (searcher.database.db.dbHeader.schemaVersion > 0){
							final String prefixedString = ((Integer)(searcher.database.db.dbHeader.schemaVersion)).toString() + pattern.toString();
							pattern = new CString(pattern.table, prefixedString);

						}
					}

					// binary search for the first row that is not smaller than the pattern
					while (count > 0)
					{
						// Lower-bound halving: with count 8 and lowerBound 0 the probe is row 4;
						// if row 4 is not smaller than the pattern the range shrinks to rows 0 to
						// 3, otherwise to rows 5 to 7.
						pivot_ = count >> 1;
						position[0] = lowerBound + pivot_;
						tempResult = searcher.database.getRow(position[0], tempResult, false);

						// A missing row stops the search early, and position keeps the last probe.
						if (tempResult == null)
							break;

						searcher.fetchFieldValue(tempResult, value);

						if (value.length() == 0)
							// a row with an empty field value is treated as smaller than the pattern
							result = 1;

						else if (sortOrder == 2)
							result = pattern.compareTo(value.value);

						else
							result = pattern.compareToIgnoreCase(value.value);

						// A result of 0 or less means the pattern sorts at or before this row, so
						// the answer lies at this row or to its left.
						if (result <= 0)
						{
							count = pivot_;
							continue;
						}

						lowerBound = position[0] + 1;
						count = count - pivot_ - 1;
					}

					// The last probe may be the row just below the answer; if the pattern was
					// still greater, the first row not smaller is the next one.
					if (result > 0) position[0]++;

					previousPosition[0] = position[0];

					int greaterResult;

					// reference which is greater or equal to the search pattern
					if (0 == searcher.navigateIndex(position,	0, 1)) {
						tempResult = searcher.database.getRow(position[0], tempResult, false);

						if (tempResult != null) {
							searcher.fetchFieldValue(tempResult, value);
							if (value.length() != 0)
								greaterResult = RecordSearcher.compareRecords(pattern,value.value);
							else
								greaterResult = 0;
						} else {
							greaterResult = 0;
						}
					} else {
						greaterResult = 0;
					}

					previousPosition[0] = position[0] - 1;

					// reference which is smaller or equal to the search phrase
					lowerScan: {
						// The smaller reference is read only when the upper one is not row 0.
						if (0 != position[0]
								&& 0 == searcher.navigateIndex(previousPosition,
								0, -1)) {

							LookupResult previousResult = searcher.database.getRow(previousPosition[0], tempResult, false);
							int smallerResult;
							if (previousResult == null) {
								smallerResult = 0;
							} else {
								searcher.fetchFieldValue(previousResult, value);
								if (value.length() == 0)
									smallerResult = 0;
								else
									smallerResult = RecordSearcher.compareRecords(pattern,value.value);
							}

							// The upper row wins only on a strictly greater value; ties go to the
							// lower side unless both values are 0, which means no match.
							if (greaterResult > smallerResult) {
								foundMatch = greaterResult == pattern.computeLength();
								todoMoveIntVal4ResetSelection[0] = position[0];
							} else if (greaterResult != 0 || smallerResult != 0) {
								// walk back over the rows that compare like the smaller reference
								do {
									todoMoveIntVal4ResetSelection[0] = previousPosition[0];
									if (0 != searcher.navigateIndex(previousPosition, 1, -1))
										break;

									previousResult = searcher.database.getRow(previousPosition[0], previousResult, false);

									// A missing row leaves the labelled block at once, so
									// foundMatch stays false even though a selection candidate was
									// recorded.
									if (previousResult == null)
										break lowerScan;

									searcher.fetchFieldValue(previousResult, value);
								} while ((value.length() == 0 ? 0 : RecordSearcher.compareRecords(pattern,value.value)) == smallerResult);
								foundMatch = smallerResult == pattern.computeLength();
							} else {
								foundMatch = false;
							}
						} else if (greaterResult > 0) {
							todoMoveIntVal4ResetSelection[0] = position[0];
							foundMatch = greaterResult == pattern.computeLength();
						} else {
							foundMatch = false;
						}
					}
				}
			}
			else foundMatch = true;

			// Without a match the list position and selectedPosition are left as they were.
			if (foundMatch){
				this.listView.setSelection(todoMoveIntVal4ResetSelection[0]);
				this.selectedPosition = todoMoveIntVal4ResetSelection[0];
			}
		} else if (searchMode == 2 || searchMode == 4 || searchMode == 5 || searchMode == 6){
			// searchText decides whether category groups are searched (false) or only cleared
			// (true).
			if (searchText) this.rebuildGroups(c, false);
			else this.rebuildGroups(c, true);

			//Cancel the running task
			if (this.currentTask != null && this.currentTask.getStatus() != AsyncTask.Status.FINISHED && !this.currentTask.isCancelled()){
				this.currentTask.cancel(true);
			}

			// Sets resultCount to 0, so only the category groups show until the new task finishes.
			this.reset();

			//Instantiate new search task with the current sort order and aggression level
			this.currentTask = new SearchTask(this, this.searchMode, this.sortOrder, this.aggressionLevel);
			// The thread-pool executor lets the new task start without waiting for a cancelled
			// task that is still running its background work.
			this.currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.query);
		} else {
			// A live lookup thread is reused: message 3 goes ahead of the new request. Otherwise
			// the thread and both handlers are created and the result handler is registered with
			// message 1.
			if (lookupHandler != null && lookupThread != null && lookupThread.isAlive()) {
				// Cancel previous search, if any
				Message action = lookupHandler.obtainMessage(3);
				lookupHandler.sendMessage(action);
			} else {
				lookupThread = new HandlerThread("TreoLookUp");
				lookupThread.start();
				Looper looper = lookupThread.getLooper();
				if (looper != null) {
					resultHandler = new AdapterHandler(this);
					lookupHandler = new BackgroundHandler(looper, this.database);

					// Register for updates
					final Message action = lookupHandler.obtainMessage(1, resultHandler);
					lookupHandler.sendMessage(action);
				}
			}

			// Requests asynchronous lookup
			final Message action = lookupHandler.obtainMessage(2, s);
			lookupHandler.sendMessage(action);
		}

		return true;
	}

	/**
	 * Runs one query off the UI thread into a list of positions; onPostExecute, on the UI thread,
	 * appends contacts from the shown categories, sorts the list into parentAdapter.matchIndexes
	 * and sets resultCount. Each search() creates a new task, and only modes 2, 4, 5 and 6 are
	 * accepted.
	 */
	public static final class SearchTask extends AsyncTask {
		protected CString query;
		private long startTime;
		private SearchAdapter parentAdapter;
		private int searchMode;
		private int sortType, aggression;
		private boolean fuzzy;

		private RecordSearcher searcher;
		private ArrayList<Integer> results;

		SearchTask(SearchAdapter parentAdapter, int searchMode, int sortType, int aggression) {

			this.parentAdapter = parentAdapter;
			this.searchMode = searchMode;
			this.sortType = sortType;
			// Fuzzy matching is on only for mode 6 and a sort type other than 2; sortType is the
			// adapter's SearchSort preference, not the database sort order.
			this.fuzzy = (this.searchMode == 6 && sortType != 2);
			this.aggression = aggression;

			// Each task owns its RecordSearcher, so the normalizer loaded in mode 2 is loaded
			// again by every task that needs it.
			this.searcher = new RecordSearcher(this.parentAdapter.database);
			this.results = new ArrayList<Integer>();
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			this.startTime = System.currentTimeMillis();
			// Runs on the UI thread before doInBackground, so the selection is reset before any
			// results arrive.
			this.parentAdapter.selectedPosition = 0;
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			this.query = (CString) params[0];

			// Word search: each contact id has one byte in keyBuffer, and each non-empty word
			// among the first four is given its own bit when passed to matchAndMarkRange.
			if (this.searchMode == 2) {

				//Get query words and use at most 4 of them
				int returnAmount = 0;
				CString query = this.query;

				query = query.caselessCopy();
				CString[] words = query.split();

				// Words after the fourth are ignored; an empty word among the first four uses no
				// bit.
				int maxParameters = Math.min(words.length, 4);

				if (fuzzy && this.searcher.normalizer == null)
					this.searcher.normalizer = this.searcher.database.db.readThumbnail(this.aggression);

				//Setup a map for matched contacts
				byte[] keyBuffer = new byte[this.searcher.database.db.dbVersion];
				Arrays.fill(keyBuffer, (byte)0x00);

				// one bit per non-empty query word
				byte mask = 0x01;
				byte wordMask = -1;
				for (int i = 0; i < maxParameters; i++) {
					CString question = words[i];

					//if there is a question
					if (question.computeLength() != 0) {

						//check all the normal or fuzzy contacts
						this.searcher.matchAndMarkRange(this, question, keyBuffer, mask, false, 0);
						if (fuzzy) this.searcher.matchAndMarkRange(this, question, keyBuffer, mask, true, this.aggression);

						mask <<= 1;
						wordMask <<= 1;

						// Cancellation is checked after each word; the partial list returned is
						// never shown, because a cancelled task skips onPostExecute.
						if (isCancelled()){
							return this.results;
						}
					}
				}

				// a contact matches when the bits of all words are set
				byte currentMask = (byte)~wordMask;
				int result_index = 0;
				for (int id = 0; id < keyBuffer.length; id++){
					if (keyBuffer[id] == currentMask){
						// Ids are appended in ascending order; sorting happens later in
						// onPostExecute.
						this.results.add(result_index++,id);
						returnAmount++;
					}
				}
				if (isCancelled() == false) new StringBuilder("There were ").append(returnAmount).append(" matches for '").append(query).append("'");
			} else if (this.searchMode == 4){
				this.searcher.findMatches(this, this.query, this.results);
			} else if (this.searchMode == 5 || this.searchMode == 6) {
				this.searcher.findMatches(this, this.query, this.results, this.fuzzy, this.aggression);
			} else throw new IllegalArgumentException("Unknown Search Type Passed");

			return this.results;
		}

		@Override
		protected final void onCancelled(Object returnVal) {
			super.onCancelled();
		}

		@Override
		protected final void onPostExecute(Object result) {
			ArrayList<Integer> newResults = (ArrayList<Integer>)result;
			super.onPostExecute(newResults);

			//Append contacts of the displayed categories that the search did not return
			if (this.searchMode != 4 && this.parentAdapter.groups != null && this.parentAdapter.groups.size() > 0 && this.parentAdapter.displayMode != 2){
				//Concatenate all original childlists so we don't exclude original results
				Collection<List<Integer>> values = this.parentAdapter.childMap.values();
				List<Integer> displayedContacts = new ArrayList<>();
				for (List<Integer> childlist : values) {
					// Removing before adding keeps each contact once, at its place in the last
					// list that holds it: lists [5,7] and [7,9] give [5,7] and then [5,7,9].
					displayedContacts.removeAll(childlist);
					displayedContacts.addAll(childlist);
				}
				//Remove results already found
				displayedContacts.removeAll(newResults);
				//Place the remaining contacts after found results
				newResults.addAll(displayedContacts);
			}

			//Order results, mode 4 passes 99 as the sort type
			this.parentAdapter.matchIndexes = DatabaseInstaller.Sorter.sortMatches(newResults, this.parentAdapter.database, this.query, (this.searchMode == 4)? 99 : this.sortType, new ArrayList(this.parentAdapter.childMap.values()));

			//Update the result Count with the number of contacts found and refresh the view
			this.parentAdapter.resultCount = this.parentAdapter.matchIndexes.size();
			this.parentAdapter.selectAndRefresh(this.parentAdapter.resultCount, true);
		}
	}


	/**
	 * A negative count is the reset path: it clears pendingSelection and turns off fast scroll.
	 * Otherwise the count is stored and the list redrawn only when visuallyApply is set or
	 * pendingSelection is below the number of child views; with neither, nothing happens.
	 */
	void selectAndRefresh(int count, boolean visuallyApply){
		if (count < 0) {
			this.pendingSelection = 0;
			this.notifyDataSetChanged();
			this.listView.setFastScrollEnabled(false);
			this.listView.setFocusable(true);
		} else if (visuallyApply || this.pendingSelection < this.listView.getChildCount()) {
			this.pendingSelection = count;
			this.notifyDataSetChanged();
			this.listView.invalidateViews();
			this.listView.setFocusable(true);
		}
	}

	/**
	 * Lookup thread state for the background mode, created on first use in search() and kept while
	 * the thread is alive.
	 */
	AdapterHandler resultHandler;
	HandlerThread lookupThread;
	BackgroundHandler lookupHandler;

	/**
	 * The database sort order at the last search; updateSearchMode chooses the mode from it.
	 */
	protected int searchType;
	protected CString query;
	/**
	 * Category rows shown above the contacts; childMap holds the child list of each group under
	 * the group's value.
	 */
	protected ArrayList<ValueWrapper> groups;
	protected HashMap<CString, List<Integer>> childMap;

	/**
	 * sortOrder is the SearchSort preference handed to each SearchTask; totalCount is the size
	 * areAllItemsEnabled compares against.
	 */
	int sortOrder, totalCount, aggressionLevel;
	/**
	 * Number of contact rows shown after the groups; in modes 1, 2, 4, 5 and 6 it is also how many
	 * leading matchIndexes entries are used.
	 */
	public int resultCount;
	private boolean showWhitePages, searchAddressMethod;
	int displayMode;
	/**
	 * Set by updateSearchMode on each search; getGroup and getMatchIndexes read it to decide
	 * whether rows go through matchIndexes.
	 */
	protected int searchMode = 0;
	/**
	 * An alphabet is created per adapter, which is shared in the selection strategies.
	 */
	protected CString.CaseTable alphabet;

	ListConfig listView;
	/**
	 * The category index to use
	 */
	private YellowPagesDatabase index;
	/** Positions of the contacts found by the last search */
	protected ArrayList<Integer> matchIndexes;

	private RecordSearcher searcher;
	/**
	 * Stays -1 until a search or a task resets it.
	 */
	public int selectedPosition = -1;
	private int pendingSelection = -1;
	/**
	 * Id counter for CategoryItemList entries; it is never reset, so ids keep growing across
	 * rebuilds.
	 */
	private int nextId;
	OnItemChangedListener selectionListener;
	ContactsSortable database;
	Activity activity;
	SearchTask currentTask = null;
	/**
	 * True only when the record key index was loaded; mode 4 needs it.
	 */
	private boolean hasIndex;

	public SearchAdapter() {
		super();
	}

	/**
	 * Reads the search preferences once, loads the record key index into the shared database
	 * object if absent, and starts with empty groups and an empty query.
	 */
	public SearchAdapter(Activity activity, ContactsSortable dbs, ListConfig listView, int displayMode, boolean mUseYellowPages){
		super();

		if (dbs != null && this.database == null) this.database = dbs;
		else try {
			this.database = new ContactsSortable(activity, null);
		} catch (IOException e) {
			Logger2.warn("Search", "dbs is null, error creating");
		}
		this.alphabet = this.database.db.fileSource;

		SharedPreferences prefs = activity.getSharedPreferences("smartlistOptions", Context.MODE_PRIVATE);

		this.query = new CString(this.alphabet, new byte[1], 0, 0, (short) 0);
		// The address method is on when SearchAddressMethod is 1, which is also its default.
		this.searchAddressMethod = prefs.getInt("SearchAddressMethod", 1) == 1;
		this.showWhitePages = prefs.getBoolean("YPResultsInWhitePagesEnable", true);
		this.aggressionLevel = prefs.getInt("AggressionLevel", 0);
		this.sortOrder = prefs.getInt("SearchSort", 0);


		this.hasIndex = false;
		if (database.db == null) {
			Logger2.warn("Search", "Database is null.");
		} else {
			// The index is loaded once and kept on the database object, so later adapters over the
			// same database reuse it.
			if (database.db.recordKeys == null) {
				database.db.recordKeys = ContactIndexReader.readAll(ContactFile.fileFor(database.db.dbDir, 26, 0));
			}
			this.hasIndex = database.db.recordKeys != null;
		}

		this.listView = listView;
		this.activity = activity;
		this.displayMode = displayMode;

		searcher = new RecordSearcher(database);
		this.index = this.database.db.photoStore;

		// In displayMode 1 without yellow pages the database filter is reset before the counts are
		// read.
		if (this.displayMode == 1 && !mUseYellowPages) this.database.resetFilter();

		// totalCount comes from dbVersion while resultCount comes from count, so
		// areAllItemsEnabled holds only when the two are equal.
		this.totalCount = this.database.db.dbVersion;
		this.resultCount = this.database.count;

		// Empty, non-null collections let the count and view methods run before the first search.
		this.groups = new ArrayList<>();
		this.childMap = new HashMap<>();
	}

	/**
	 * Same as the main constructor with yellow pages off.
	 */
	public SearchAdapter(Activity activity, ContactsSortable dbs, ListConfig listView, int displayMode){
		this(activity, dbs, listView, displayMode, false);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// True only when every record is shown, i.e. no search has narrowed the list.
		return this.resultCount == this.totalCount;
	}

	/**
	 * A hit of the prefix lookup thread (mode 1), which reports its hits one by one after a
	 * reset: it becomes the next match, over any left from the search before.
	 */
	void addMatch(int position) {
		// Entries are overwritten at resultCount rather than cleared, so after a reset the list
		// may be longer than resultCount: [4,8,9] with resultCount 0 and addMatch(2) becomes
		// [2,8,9] with resultCount 1, and getGroup reads only the first entry.
		if (this.matchIndexes == null) this.matchIndexes = new ArrayList<>();
		if (this.resultCount < this.matchIndexes.size()) this.matchIndexes.set(this.resultCount, position);
		else this.matchIndexes.add(position);
		this.resultCount++;
	}

	/**
	 * Clears the shown results without dropping matchIndexes; count -1 takes the reset path of
	 * selectAndRefresh.
	 */
	void reset() {
        selectedPosition =	0;
        this.resultCount = 0;
        selectAndRefresh(-1, false);
    }


    /**
     * Returns null in modes 0 and 3, where rows follow database order directly.
     */
    public ArrayList<Integer> getMatchIndexes() {
		if (this.searchMode == 2 || this.searchMode == 1 || this.searchMode == 4 || this.searchMode == 5
                || this.searchMode == 6) {
			return this.matchIndexes;
		} else {
			return null;
		}
	}

	// 0: empty query, 1: background lookup, 3: jump to the closest row, 2/4/5/6: search task
	public final void updateSearchMode(int mode, String numberString) {
		// Order decides ties: with smart search (mode 3) and searchType 2 the smart branches are
		// skipped and, unless another rule applies, the result is jump mode 3.
		if (numberString.length() == 0)
			searchMode = 0;
		else if (mode == 3 && searchType != 2)
            searchMode = 6;
        else if (mode == 2 && searchType != 2)
            searchMode = 5;
		else if (searchType == 3 && searchAddressMethod && hasIndex)
			searchMode = 4;
		else if (searchType == 4)
			searchMode = 2;
		else if (searchType == 0 || searchType == 1)
            searchMode = mode == 0 ? 1 : 2;
		else
            searchMode = 3;
	}

	@Override
	public int getGroupCount() {
		// Groups come first, then resultCount contact rows.
		if (groups != null) {
			return resultCount + groups.size();
		} else {
			return resultCount;
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Only category rows have children; contact rows report 0.
		if (groups != null && groupPosition < groups.size()) {
			return childMap.get(groups.get(groupPosition).value).size();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {

		// Position p past the groups maps to contact index p minus groups.size(): with two groups,
		// position 5 is index 3, which in modes 1, 2, 4, 5 and 6 becomes matchIndexes.get(3) when
		// that entry exists.
		if (groupPosition < groups.size()) {

			return groups.get(groupPosition);
		} else if (groupPosition - groups.size() >= 0) {
			int idx = (groups == null) ? groupPosition : groupPosition
					- groups.size();

			if (idx >= 0 && idx < resultCount)
				idx = (searchMode == 2 || searchMode == 1
						|| searchMode == 4 || searchMode == 5 || searchMode == 6)
						&& matchIndexes != null
						&& idx < matchIndexes.size() ? matchIndexes.get(idx)
						: idx;
			else
				idx = -1;

			// positions outside the database map to -1
			if (idx >= database.count)
				return database.getContact(-1);
			else
				return database.getContact(idx);
		}

		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the stored integer from the group's child list, not a contact; getChildView
		// turns it into a contact.
		if (groupPosition < groups.size())
			return childMap.get(groups.get(groupPosition).value).get(childPosition);
		else return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

    /**
     * Header and contact rows use different layouts, told apart by the view id set on inflation; a
     * recycled view of the other kind is inflated again.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        Object groupItem = getGroup(groupPosition);

        if (groupItem == null) {
            return null;
        }

        if (groups != null && groupPosition < groups.size()) {
            String title = getGroup(groupPosition).toString();

            if (view == null || view.getId() == R.id.list_item_chunk) {
                LayoutInflater layoutInflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.section_header, viewGroup, false);
                view.setId(R.id.list_item_chunk_header);
                view.setBackgroundResource(R.color.bg_list_item_odd_dark);
            }

            TextView titleView = (TextView) view.findViewById(R.id.section_header_title_text_view);
            titleView.setText(title);

            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ListConfig.getListTextSize());
            titleView.setTypeface(FontHolder.bold);

            // The expand indicator is taken from the theme's expandable list style and its state
            // set to expanded or not; both TypedArrays are recycled afterwards.
            TypedArray styledAttributes = viewGroup.getContext().getTheme().obtainStyledAttributes(
                    new int[]{android.R.attr.expandableListViewStyle});
            int indicatorId = styledAttributes.getResourceId(0, 0);
            TypedArray indicatorStyledAttributes = viewGroup.getContext().getTheme().obtainStyledAttributes(
                    indicatorId, new int[]{android.R.attr.groupIndicator});
            ImageView indicatorImageView = (ImageView) view.findViewById(R.id.section_header_indicator_image_view);

            indicatorImageView.setImageDrawable(indicatorStyledAttributes.getDrawable(0));
            if (isExpanded) {
                indicatorImageView.getDrawable().setState(new int[]{
                        android.R.attr.state_expanded});
            } else {
                indicatorImageView.getDrawable().setState(new int[]{});
            }

            styledAttributes.recycle();
            indicatorStyledAttributes.recycle();
        } else {
            ListRowHolder holder;
            if (view == null || view.getId() == R.id.list_item_chunk_header) {
                LayoutInflater layoutInflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.element_item_main, viewGroup, false);
                view.setId(R.id.list_item_chunk);

                SearchResultView nameEditView = new SearchResultView(viewGroup.getContext(), displayMode);
                holder = new ListRowHolder(viewGroup.getContext(), view, nameEditView);
                view.setTag(holder);
            } else {
                holder = (ListRowHolder) view.getTag();
                view.invalidate();
            }

            // Rows at or past the last visible position notify the listener when their flags equal
            // 14 and the access bit allows: bit 8 when a login is confirmed, bit 4 otherwise, so
            // accessFlags 4 after login does not qualify.
            if (((ListView) viewGroup).getLastVisiblePosition() <= groupPosition) {
                ContactHolder contactHolder = (ContactHolder) groupItem;
                boolean isReady = contactHolder.flags == 14;
                DatabaseCache databaseCache = DatabaseCache.getInstance2(viewGroup.getContext());
                if (databaseCache.currentDb == null) {
                    databaseCache.ensureCurrentDb();
                }

                ContactFile contactFile = databaseCache.currentDb;
                boolean isSubscribed = !FeatureFlags.getLoginConfirmed().equals("");
                int nameFlags = contactFile.dbHeader.accessFlags;
                boolean isPurchased = (isSubscribed ? (nameFlags & 8) : (nameFlags & 4)) != 0;
                if (isReady && isPurchased) {
                    if (selectionListener != null) {
                        selectionListener.onItemChanged(contactHolder.sourceId, groupPosition);
                    }
                }
            }

            holder.titleView = (TextView) view.findViewById(R.id.element_item_main_title_text_view);
            holder.subtitleView = (TextView) view.findViewById(R.id.element_item_main_subtitle_text_view);
            holder.detailView = (TextView) view.findViewById(R.id.element_item_main_detail_text_view);
            holder.footerView = (TextView) view.findViewById(R.id.element_item_main_footer_text_view);
            holder.contentArea = (ViewGroup) view;
            holder.rowLayout = (LinearLayout) view.findViewById(R.id.rowLayout);
            holder.nameEditor = (SearchResultView) holder.rowLayout.findViewById(R.id.edtContactNameView);
            holder.detailView.setTextColor(viewGroup.getContext().getResources().getColor(R.color.treo_darkgray));
            holder.footerView.setTextColor(viewGroup.getContext().getResources().getColor(R.color.treo_darkgray));
            // Binds the contact with the database sort order and the current query text.
            holder.bind(viewGroup.getContext(), (ContactHolder) groupItem, database.sortOrder, query.toString(), view.getId() == R.id.list_item_chunk_header);
            // Background colour alternates with the group position.
            int rowBgColor = getRowColor(viewGroup.getContext(), groupPosition);
            view.setBackgroundColor(rowBgColor);

            if (displayMode == 1) {
                holder.setTextColors(viewGroup.getContext().getResources().getColor(R.color.treo_gray), viewGroup.getContext().getResources().getColor(R.color.treo_gray));
            }
        }

        return view;
    }

	/**
	 * Odd positions take the even colour and even positions the odd colour; displayMode 1 uses the
	 * dark variants. A negative index gives a remainder of -1 and so takes the odd colour.
	 */
	int getRowColor(Context context, int index) {
		if (index % 2 == 1) {
			int listItemColor = displayMode == 1 ? R.color.bg_list_item_even_dark : R.color.bg_list_item_even;
			int actual_color = ContextCompat.getColor(context,  listItemColor);
			return actual_color;
		}
		int listItemColor = displayMode == 1 ? R.color.bg_list_item_odd_dark : R.color.bg_list_item_odd;
		int actual_color = ContextCompat.getColor(context, listItemColor);
		return actual_color;
	}


	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		TextView text = null;
		Typeface font;
        if (this.groups != null && groupPosition < this.groups.size()) {
            // The stored child value is passed to getContact as a contact position.
            ContactHolder contactHolder = this.database.getContact(this.childMap.get(this.groups.get(groupPosition).value).get(childPosition));

            String textLabel = contactHolder.title.toString();
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_item_chunk, parent, false);
                convertView.setBackgroundResource(R.color.bg_list_item_even_dark);
            }
            text = (TextView) convertView.findViewById(R.id.list_item_chunk_title_text_view);
            text.setText(textLabel);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, ListConfig.getListTextSize());
            // Bit 1 of version selects bold and bit 2 italic; both give bold italic.
            if ((contactHolder.version & 1) == 1) {
                if ((contactHolder.version & 2) == 2) {
                    font = FontHolder.boldItalic;
                    text.setTypeface(font);
                } else {
                    font = FontHolder.bold;
                    text.setTypeface(font);
                }
            } else if ((contactHolder.version & 2) == 2) {
                font = FontHolder.italic;
                text.setTypeface(font);
            } else {
                font = FontHolder.regular;
                text.setTypeface(font);
            }
        } else {
            Logger2.warn("Search", "Returning a Null view. Programming error");
            convertView = null;
        }

        return convertView;
    }

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Empty only when there are no groups and no contact rows.
		return getGroupCount() == 0;
	}

	/**
	 * Always replaces groups and childMap; with attemptReuse true they stay empty. Returns whether
	 * any group was found.
	 */
	public boolean rebuildGroups(Context context, boolean attemptReuse) {
		groups = new ArrayList<ValueWrapper>();
		childMap = new HashMap<CString, List<Integer>>();

		if (!attemptReuse) {
			ArrayList<CategoryItemList> cats = new ArrayList<CategoryItemList>();
			ArrayList<Integer> children = new ArrayList<Integer>();

			// Each query token of three or more bytes is compared with a three-level category tree
			// read from the index, starting at entry -1.
			CString[] tokens = this.query.split();

			//Loop through each token of the query
			for (int tokenIdx = 0; tokenIdx < tokens.length; tokenIdx++) {
				// search only for tokens that have at least 3 bytes
				if (tokens[tokenIdx].computeLength() < 3) {
					continue;
				}

				DisplayValue[] levelOne_Categories = index.getEntries(-1);

				/**Loop through each top level category*/
				for (int levelOne_categoryIndex =0; levelOne_categoryIndex < levelOne_Categories.length; levelOne_categoryIndex++) {
					int currentTLC_ID = levelOne_Categories[levelOne_categoryIndex].position;//Get the current top level category ID
					DisplayValue[] levelTwo_Categories = index.getEntries(currentTLC_ID);//Fetch all second level categories under this top level


					/**
					 * Loop through the second level categories under the top level category we are
					 * representing in the outer loop
					 */
					for (int levelTwo_categoryIndex =0; levelTwo_categoryIndex < levelTwo_Categories.length; levelTwo_categoryIndex++) {
						DisplayValue currentLevelTwoEntry = levelTwo_Categories[levelTwo_categoryIndex];
						CString[] secondLevelTokens = new CString(this.alphabet, currentLevelTwoEntry.getText()).split();

						//Loop through each token of the value under the second level category
						boolean levelTwoMatches = false;
						// A second-level entry matches when any of its words, ignoring case,
						// starts with the token.
						for (int tokenIndex = 0; tokenIndex < secondLevelTokens.length && !levelTwoMatches; tokenIndex++) {
							levelTwoMatches = secondLevelTokens[tokenIndex].caselessCopy().startsWith(tokens[tokenIdx].caselessCopy());
						}
						// Second-level entries with no words are skipped entirely.
						if (secondLevelTokens.length > 0) {

							//if a token of the second level category starts with the query word
							if (levelTwoMatches) {
								DisplayValue[] subLevelTwo = index.getEntries(levelTwo_Categories[levelTwo_categoryIndex].position);
								//Add all valid results under those categories
								if (subLevelTwo.length > 1) {
									for (int subLevelTwoValueIndex = 0; subLevelTwoValueIndex < subLevelTwo.length; subLevelTwoValueIndex++) {
										addResultsFor(context, cats, children, subLevelTwo[subLevelTwoValueIndex],
												currentLevelTwoEntry);
									}
								} else {
									addResults(context, cats, children, currentLevelTwoEntry);
								}

							} else {
								DisplayValue[] subLevelTwo = index.getEntries(levelTwo_Categories[levelTwo_categoryIndex].position);
								for (int subLevelTwoValueIndex = 0; subLevelTwoValueIndex < subLevelTwo.length; subLevelTwoValueIndex++) {
									CString element = new CString(alphabet, subLevelTwo[subLevelTwoValueIndex].getText());
									// Here the whole sub-entry text must start with the token, not
									// just one of its words.
									if (element.caselessCopy().startsWith(tokens[tokenIdx].caselessCopy())) {
										addResults(context, cats, children, subLevelTwo[subLevelTwoValueIndex]);
									}
								}
							}
						}

					}
				}
			}
			// Each kept category becomes one group, and its contact list is stored under the
			// group's value.
			for (int i = 0; i < cats.size(); i++) {
				CategoryItemList categoryList = (CategoryItemList) cats.get(i);
				ValueWrapper group = new ValueWrapper(categoryList.category, categoryList.categoryId);
				groups.add(group);
				childMap.put(groups.get(i).value, categoryList.indices);
			}
		}

		notifyDataSetChanged();
		return !groups.isEmpty();
	}

	public ArrayList<Integer> getChildIndexes(int groupPosition) {
		// Returns a new list, so callers can change it without touching childMap.
		return new ArrayList<Integer>(childMap.get(groups.get(groupPosition).value));
	}

	private void addResults(Context context, ArrayList<CategoryItemList> cats,
			ArrayList<Integer> children, DisplayValue curr_) {
		// Same as addResultsFor with no parent category.
		addResultsFor(context, cats, children, curr_, null);
	}

	private void addResultsFor(Context context, ArrayList<CategoryItemList> cats,
			ArrayList<Integer> children, DisplayValue curr_, DisplayValue parent_) {
		// Contact positions are looked up by the category's length field; positions that
		// mapPosition gives as -1 are skipped.
		ArrayList<Integer> results = this.database.findPositions(curr_.length);
		//Setup flag for first element addition
		boolean addedResult = false;
		ArrayList<Integer> included = new ArrayList<Integer>();
		for (int x = 0; x < results.size(); x++) {

			//Get Current result
			int position = results.get(x);
			int mappedResult;

			//If it exists add it to map
			if ((mappedResult = this.database.mapPosition(position)) != -1) {

				//Loops through the query parameters
				if (!childMap.values().contains(mappedResult)) {
					boolean shouldInclude = true;
					CString[] tokens = this.query.split();

					// Every query token, short ones included, must start a word of the parent or
					// category text, or else match one of the contact's entries; any token that
					// fails excludes the contact.
					for (int tokenIndex = 0; tokenIndex < tokens.length; tokenIndex++) {
						CString question = tokens[tokenIndex].caselessCopy();

						ContactHolder temp = database.getContact(position);

						CString[] parentDisplayValue = (parent_ != null) ? parent_.span.caselessCopy().split() :
								new CString[0];
						boolean foundInParent = false;

						//Loops through parent display value chunks, and tests to see if it includes query params
						for (int parentValueIndex = 0; parentValueIndex < parentDisplayValue.length; parentValueIndex++) {
							boolean starts_with = parentDisplayValue[parentValueIndex].startsWith(question);
							if (starts_with) {
								foundInParent = true;
								break;
							}
						}
						CString[] resultDisplayValueArray = (curr_ != null) ? curr_.span.caselessCopy().split() :
								new CString[0];
						boolean foundInResultDisplayValue = false;

						//Loops through non-parent display value chunks, and tests to see if it includes query params
						for (int currentDisplayValueIndex = 0; currentDisplayValueIndex < resultDisplayValueArray.length; currentDisplayValueIndex++) {
							if (resultDisplayValueArray[currentDisplayValueIndex]
									.startsWith(question)) {
								foundInResultDisplayValue = true;
								break;
							}
						}

						//if it doesnt exist in either list then don't add it
						if (!foundInResultDisplayValue && !foundInParent) {
							if (!temp.matchesAnyEntry(question)) {
								shouldInclude = false;
							}
						}
					}

					//Contact fits what we are looking for
					if (shouldInclude) {
						// children receives the mapped position while the category keeps the raw
						// position.
						children.add(mappedResult);
						included.add(position);
						addedResult = true;
					}

				}
			}
		}
		//Add the category once, with the contacts that were kept
		if (addedResult) {
			cats.add(new CategoryItemList(context, nextId++,
					curr_.position, curr_.length, included));
		}
	}
	/**
	 * Returns the live list; search() replaces it on rebuild.
	 */
	public final ArrayList<ValueWrapper> getGroups() {
		return groups;
	}


}
