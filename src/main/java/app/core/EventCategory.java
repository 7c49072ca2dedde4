/*
 * Shows the listings saved in one named group, such as favorites or recents, named by the
 * GROUP_NAME intent extra. refreshListings runs on create and on every resume. It reads the
 * group's favorite records, buildEntries maps each one to a database name, and each database is
 * opened in turn so attachDatabase can fill in the contact. Entries that fail are dropped, and the
 * rest are sorted and handed to ListingAdapter for display. groupName is shared by the refresh,
 * the adapter's row rendering and the menu, and refreshListings can rewrite it to a specific
 * recent variant.
 */
package app.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.SignInButton;
import com.google.android.material.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

 public class EventCategory extends BaseActivity2 {

	 /**
	  * Intent extra key carrying the group to show.
	  */
	 public static String EXTRA_GROUP_NAME = "GROUP_NAME";
	 /**
	  * Prefix shared by RECENT_VIEWS and RECENT_ACTIONS, so every startsWith(RECENT_GROUP) test
	  * matches all three names.
	  */
	 public static String RECENT_GROUP = "Recent";
	 public static String RECENT_VIEWS = "Recent_(Views)";
	 public static String RECENT_ACTIONS = "Recent_(Actions)";
	 public static String DEFAULT_GROUP = "Default_Group";
	 public static String FAVORITES = "Favorites";

	private ListingAdapter<ListingEntry> adapter;
	private ListView listView = null;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Starts as DEFAULT_GROUP but is replaced whenever an intent is present, and becomes null if
	 * that intent lacks the extra; refreshListings may later swap a recent name for its specific
	 * variant.
	 */
	String groupName = DEFAULT_GROUP;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This is the group of listings to show.
		Intent intent = getIntent();
		if (intent != null) {
			groupName = intent.getStringExtra(EXTRA_GROUP_NAME);
		}
		
		setContentView(R.layout.activity_event_category);
		// Both recent variants report as one screen name, and the null check lets a missing extra
		// pass through unchanged.
		FeatureFlags.sendScreenView(this, groupName != null && groupName.startsWith(RECENT_GROUP) ? RECENT_GROUP : groupName);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The list showing the listings of a single group.
		listView = (ListView) findViewById(R.id.event_category_list);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.event_category_refresh);

		refreshListings();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on each resume picks up changes made on other screens, such as a cleared list
		// or a new recent type; on first launch this follows the build in onCreate, so the list is
		// built twice.
		refreshListings();
	}
	 
	/**
	 * Rebuilds the adapter from scratch on each call; the old adapter is replaced rather than
	 * updated.
	 */
	void refreshListings() {

		// The RecentType preference picks the variant: 0 gives views, 1 (the default) gives
		// actions, and any other value leaves groupName as it was.
		if (groupName.startsWith(RECENT_GROUP)) {
			SharedPreferences prefs = getSharedPreferences("smartlistOptions", Context.MODE_PRIVATE);
			int recentType = prefs.getInt("RecentType", 1);
			switch(recentType)
			{
			case 0:
				groupName = RECENT_VIEWS;
				break;
			case 1:
				groupName = RECENT_ACTIONS;
				break;
			}
		}
		// Compares by reference, which matches after the switch above stores the RECENT_ACTIONS
		// constant itself; otherwise the title is the group name with underscores shown as spaces,
		// so Recent_(Views) becomes "Recent (Views)".
		if (groupName == RECENT_ACTIONS) {
			getSupportActionBar().setTitle("Recents");
		} else
			getSupportActionBar().setTitle(groupName.replace('_', ' '));

		// The indicator shows for at most five seconds.
		refreshLayout.setRefreshing(true);
		// The spinner stops after 5000 ms whether or not loading has finished, since the load
		// below runs straight through on this thread.
		refreshLayout.postDelayed(() -> refreshLayout.setRefreshing(false), 5000);
		
		FavoritesDbHelper helper = SmartListApp.getReceiverHelper();
		ArrayList<FavoriteEntry> listingIds = helper.loadFavorites(groupName);
		// The helper is closed as soon as the favorite records are read; listingIds stays in use
		// below as the lookup table for each entry's index.
		helper.close();
		adapter = new ListingAdapter<ListingEntry>(this);
		// Entries come back sorted by database name, and each keeps its position in listingIds,
		// which gives back its listingDbId.
		ArrayList<ListingEntry> listingIndexes = buildEntries(listingIds);
		ContactFile db = null;
		ArrayList<ListingEntry> removeListEntries = new ArrayList<EventCategory.ListingEntry>();
		for (ListingEntry entry : listingIndexes) {
			int indexValue = entry.index;
			String dbName = entry.sortName;
			int listingDbId = listingIds.get(indexValue).listingDbId;
			// An empty database name leaves the entry without a listing, because attachDatabase
			// returns at once for a null db.
			if (dbName.equals("")) {
				db = null;
				attachDatabase(entry, null, listingDbId);
			}
			else
			{
				// Closes the database opened for the previous entry, so at most one is open at a
				// time; the last one is closed after the loop.
				if (db != null)
					db.close(this);
				DatabaseCache dbHelper = DatabaseCache.getInstance2(getApplicationContext());
				// Creates the shared store lazily on first use and clears the cache's currentDb
				// along with it.
				if (dbHelper.store == null) {
					dbHelper.currentDb = null;
					dbHelper.store = new ContactDatabase(dbHelper.appContext);
				}
				db = dbHelper.store.getDatabase(dbName);

				try
				{
					db.open(this);
					attachDatabase(entry, db, listingDbId);
				} catch (Exception e) {
					Logger2.warn("Group", "Failed to retrieve name for listingDB "
							+ listingDbId + ", index=-1"
							+ "\n" + "Removing listing from group " + groupName + ".");
					removeListEntries.add(entry);
				}
			}
			
			// Entries with no listing are kept only in recent groups, where they render with an
			// empty title but still show their time.
			if (entry.listing == null && !groupName.startsWith(RECENT_GROUP))
				removeListEntries.add(entry);
		}
		listingIndexes.removeAll(removeListEntries);
		if (db != null)
			db.close(this);

		// Recent groups sort newest first; other groups sort by listing title, which needs a
		// listing on every entry, and that holds because those groups dropped entries without one
		// above.
		if (groupName.startsWith(RECENT_GROUP))
			Collections.sort(listingIndexes, new RecentTimeComparator());
		else
			Collections.sort(listingIndexes, new ListingNameComparator());

		// Both paths go through the adapter's own add, which fills its parallel lists.
		if (Build.VERSION.SDK_INT >= 11)
			adapter.addAll(listingIndexes);
		else {
			for (ListingEntry entry : listingIndexes) {
				adapter.add(entry);
			}
		}

		// The adapter is always attached, so no old rows remain. An empty group also shows a
		// toast.
		if (adapter != null && adapter.getCount() > 0) {
			listView.setAdapter(adapter);
		} else {
			listView.setAdapter(adapter);
			
			Toast.makeText(this, getString(R.string.event_category_empty), Toast.LENGTH_SHORT)
				.show();
		}

		listView.setOnItemClickListener(new ContactItemClickListener(this));
	}

	// Attaches the listing with the given id from db to listEntry, if db has it.
	private static void attachDatabase(ListingEntry listEntry,
			ContactFile db, int listingId) {
		ContactHolder listing;
		
		if (db == null)
			return;
		// A negative record index means db has no record with this id; the entry is left without a
		// listing and a warning is logged.
		int index = db.findRecordId(listingId);
		if (index >= 0) {
			// The index must also be below db.dbVersion to be built; the record is built once to
			// test for null and again for the value that is stored.
			listing = index >= 0 && index < db.dbVersion ? db.buildContact(index) : null;
			if (listing != null) {
				listEntry.database = db;
				listEntry.listing = index >= 0 && index < db.dbVersion ? db.buildContact(index) : null;
			}
		} else {
			Logger2.warn("Group", "Index for listingDBID " + listingId
					+ " is invalid. Probably is from a database other than the current one.");

		}
	}

	/**
	 * Orders by lastUsed descending: with times 2000 and 1000, comparing rhs to lhs puts the 2000
	 * entry first.
	 */
	final class RecentTimeComparator implements Comparator<ListingEntry> {
		@Override
		public final int compare(ListingEntry lhs, ListingEntry rhs) {
			return Long.compare(rhs.lastUsed, lhs.lastUsed);
		}
	}
	 
	/**
	 * Orders by listing title using CString.compareExactLimit, bounded by the left title's length;
	 * both entries must have a listing.
	 */
	final class ListingNameComparator implements Comparator<ListingEntry> {
		@Override
		public final int compare(ListingEntry lhs, ListingEntry rhs) {
			return lhs.listing.title.compareExactLimit(rhs.listing.title, lhs.listing.title.length);
		}
	}

	/**
	 * Orders by database name with String.compareTo, which puts entries from the same database
	 * next to each other.
	 */
	final class NameComparator implements Comparator<ListingEntry> {
		@Override
		public final int compare(ListingEntry lhs, ListingEntry rhs) {
			String lhsName = lhs.sortName;
			String rhsName = rhs.sortName;
			return lhsName.compareTo(rhsName);
		}
	}

	/**
	 * Keeps only favorites whose database name the shared ListingIndex can resolve; each entry
	 * records i, its position in favoriteEntries, so a skipped favorite leaves a gap but never
	 * shifts the other indexes.
	 */
	private ArrayList<ListingEntry> buildEntries(ArrayList<FavoriteEntry> favoriteEntries) {
		
		DatabaseCache cache = DatabaseCache.getInstance2(this);

		// The ListingIndex lives on the DatabaseCache singleton and is created when first needed,
		// so later calls reuse it.
		if (cache.cache == null) {
			cache.cache = new ListingIndex();
		}
		ListingIndex index = cache.cache;

		ArrayList<ListingEntry> listingIndexes = new ArrayList<ListingEntry>();
		for (int i = 0; i < favoriteEntries.size(); i++) {
			FavoriteEntry f = favoriteEntries.get(i);
			String name = index.getDatabaseName(this, f.listingDbId);
			if (name != null) {
				ListingEntry le = new ListingEntry(i, name, f.lastUsed);
				listingIndexes.add(le);
			}
		}

		Collections.sort(listingIndexes, new NameComparator());

		return listingIndexes;
	}

	
	
	/**
	 * Mutable pairing of a listing with its database and last-used time. The first constructor is
	 * used while building and sets sortName and index; the second is used by the adapter's getItem
	 * and leaves sortName null and index 0.
	 */
	public final class ListingEntry {
		
		ContactFile database;
		ContactHolder listing;
		String sortName;
		int index;
		long lastUsed;
		
		public ListingEntry(int index, String sortName, long lastUsed) {
			this.index = index;
			this.sortName = sortName;
			this.lastUsed = lastUsed;
		}
		
		public ListingEntry(ContactFile db, ContactHolder listing, long lastUsed) {
			database = db;
			this.listing = listing;
			this.lastUsed = lastUsed;
		}
	}
	
	/**
	 * Keeps its own three parallel lists instead of ArrayAdapter's storage. add appends to all
	 * three, so one position means the same entry in each, and getCount, getItem and getView read
	 * only these lists.
	 */
	final class ListingAdapter<GroupListingInfo> extends ArrayAdapter<Object> {
		private EventCategory activity;
		ArrayList<ContactHolder> listings = new ArrayList<ContactHolder>();
		private ArrayList<ContactFile> databases = new ArrayList<ContactFile>();
		private ArrayList<Long> listingIds = new ArrayList<Long>();

		public ListingAdapter(EventCategory activity) {
			super(activity, android.R.layout.simple_dropdown_item_1line);
			// Uses the enclosing activity, which is the same object that refreshListings passes
			// in.
			this.activity = EventCategory.this;
		}

		@Override
		public final int getCount() {
			return listings.size();
		}

		@Override
		public final Object getItem(int position) {
			// Builds a new ListingEntry on each call, and the value from listingIds goes back in
			// as lastUsed.
			ListingEntry listingAndDb = activity.new ListingEntry(databases
					.get(position), listings.get(position), listingIds.get(position));
			return listingAndDb;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final void add(Object g) {
			ListingEntry listing = (ListingEntry) g;
			listings.add(listing.listing);
			databases.add(listing.database);
			// listingIds holds each entry's lastUsed time, which getItem later passes back as
			// lastUsed.
			listingIds.add(listing.lastUsed);
		}

		@Override
		@TargetApi(11)
		public final void addAll(Object[] g) {
			for (Object o : g) {
				add(o);
			}
		}

		@Override
		public final void addAll(Collection<? extends Object> collection) {
			for (Object o : collection) {
				add(o);
			}
		}



		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled: a new row inflates the layout and caches its four text views in a
			// ListingViewHolder tag, while a reused row reads them back from the tag.
			ListingViewHolder holder;
			View row = convertView;

			if (row == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				row = inflater.inflate(R.layout.event_category_row, parent, false);
				holder = new ListingViewHolder();
				holder.titleView = (TextView) row.findViewById(R.id.event_row_title);
				holder.subtitleView = (TextView) row.findViewById(R.id.text2);
				holder.dateView = (TextView) row.findViewById(R.id.event_row_date);
				holder.detailView = (TextView) row.findViewById(R.id.event_row_detail);
				row.setTag(holder);
			} else {
				holder = (ListingViewHolder) row.getTag();
			}
			
			ListingEntry listingEntry = (ListingEntry) getItem(position);
			if (listingEntry != null) {
				// Title is "last, first & spouse", leaving out empty parts.
				String title;
				if (listingEntry.listing == null) {
					title = "";
				} else {
					title = listingEntry.listing.title.toString();
					// The title, lastName and phoneNumber fields fill the three parts, so title T,
					// lastName F and phoneNumber S give "T, F & S".
					CString firstName = listingEntry.listing.lastName;
					if (firstName != null && !firstName.toString().isEmpty()) {
						title = title + ", " + firstName.toString();
					}
					CString spouseName = listingEntry.listing.phoneNumber;
					if (spouseName != null && !spouseName.toString().isEmpty()) {
						if (firstName != null && !firstName.toString().isEmpty()) {
							title = title + " & ";
						}
						title = title + spouseName.toString();
					}
				}
				holder.titleView.setText(title);
				holder.subtitleView.setText("");
	
				String phone = "";
				// Recent groups show the last-use time as month-day and a 12-hour clock with no
				// AM/PM marker. Favorites show the formatted phone number, which relies on
				// non-recent groups having dropped entries without a listing. Other groups leave
				// this column blank.
				if (activity.groupName.startsWith(RECENT_GROUP)) {
					Calendar lastUsedTime = Calendar.getInstance(Locale.ENGLISH);
					lastUsedTime.setTimeInMillis(listingEntry.lastUsed);
					phone = DateFormat.format("MM-dd hh:mm", lastUsedTime).toString();
					
				} else if (activity.groupName.equals(EventCategory.FAVORITES)) {
					phone = listingEntry.listing.formatPhoneNumber(0, false);
				}
	
				holder.dateView.setText(phone);
				// The detail column shows the database's label, and is blank for entries with no
				// database.
				holder.detailView.setText(listingEntry.database == null ? ""
						: listingEntry.database.dbLabel);
				holder.titleView.setTypeface(FontHolder.semibold);
				holder.dateView.setTypeface(FontHolder.regular);
				holder.detailView.setTypeface(FontHolder.light);
			} else {
				holder.titleView.setText("");
				holder.subtitleView.setText("");
				holder.dateView.setText("");
				holder.detailView.setText("");
			}
			// Odd positions use the odd-row color, which gives alternating stripes.
			if (position % 2 == 1) {
				row.setBackgroundColor(parent.getContext().getResources().getColor(R.color.event_row_odd));
			} else {
				row.setBackgroundColor(parent.getContext().getResources().getColor(R.color.event_row_even));
			}
			return row;
		}
	}
	 
	/**
	 * Caches a row's text views in its tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	static final class ListingViewHolder {
		 protected TextView titleView;
		 protected TextView subtitleView;
		 protected TextView dateView;
		 protected TextView detailView;
	 }


	

	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {

		 MenuInflater inflater = getMenuInflater();
		 inflater.inflate(R.menu.event_category, menu);

		 // The settings item is switched to visible only for recent groups.
		 if (groupName != null && groupName.startsWith(RECENT_GROUP)) {
			 MenuItem item = menu.findItem(R.id.action_settings);
			 item.setVisible(true);

		 }

		 return super.onCreateOptionsMenu(menu);

	 }

	 /** Called when a menu item is pressed. */
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {

		 // Returns true for every item, including ids not handled here.
		 switch (item.getItemId()) {
			 case android.R.id.home:
				 onBackPressed();
				 break;
			 case R.id.action_login:
			 {
				 // The login dialog uses a custom layout, and its sign-in and cancel buttons each
				 // get a listener holding this activity and the dialog.
				 MaterialAlertDialogBuilder loginBuilder = new MaterialAlertDialogBuilder(this);
				 View dialogView = getLayoutInflater().inflate(R.layout.login_selection_dialog, null);
				 MaterialAlertDialogBuilder titledBuilder = loginBuilder.setView(dialogView);
				 getResources();
				 titledBuilder.setTitle("Log in");
				 AlertDialog loginOptionsDlg = loginBuilder.create();

				 final SignInButton loginButton = (SignInButton) dialogView.findViewById(R.id.google_login_button);
				 loginButton.setOnClickListener(new OpenActivityOnClick(this, loginOptionsDlg));
				 Button cBtn = (Button) dialogView.findViewById(R.id.cancel_button);
				 cBtn.setOnClickListener(new OpenActivityClickListener(this, loginOptionsDlg));

				 loginOptionsDlg.show();
				 break;
			 }
			 case R.id.action_logout:
				 FeatureFlags.getLoginMethod();
				 // Logout depends on the recorded login method: 0 and 1 open the matching sign-in
				 // screen with ACTION 0, -1 resets the confirmation locally and generates a new
				 // install id, and any other value does nothing.
				 if (FeatureFlags.getLoginMethod() == 0) {
					 Intent i2 = new Intent(getBaseContext(), GoogleSignInActivity.class);
					 i2.putExtra("ACTION", 0);
					 startActivity(i2);
				 } else if (FeatureFlags.getLoginMethod() == 1) {
					 Intent i2 = new Intent(getBaseContext(), WebLoginActivity.class);
					 i2.putExtra("ACTION", 0);
					 startActivity(i2);
				 } else if (FeatureFlags.getLoginMethod() == -1) {
					 FeatureFlags.setLoginConfirmed(this, "", -1);
					 FeatureFlags.generateInstallId();
				 }
				 break;
			 case R.id.action_settings:
				 startActivity(new Intent(this, SettingsActivity2.class));
				 break;
			 case R.id.action_clear:
				 // Asks for confirmation only when the list has rows; an empty list just shows the
				 // empty toast.
				 if (adapter != null && adapter.getCount() > 0)
				 {
					 MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);

					 AlertDialog alertDialogRef = builder.create();

					 String groupNameToClear;
					 // Recent variants collapse to "Recent", and other names show underscores as
					 // spaces, so Default_Group becomes "Default Group" in both the listener and
					 // the message.
					 if (groupName.startsWith(RECENT_GROUP)) {
						 groupNameToClear = RECENT_GROUP;
					 } else
						 groupNameToClear = groupName.replace('_', ' ');
					 getResources();
					 DialogInterface.OnClickListener clearListListener = new ClearListListener(this, groupNameToClear);
					 String okButtonText = "Clear List";
					 alertDialogRef.setButton(DialogInterface.BUTTON_POSITIVE, okButtonText, clearListListener);

					 String cancelButtonText = getResources().getString(android.R.string.cancel);
					 DialogInterface.OnClickListener cancelListener = new CancelClickListener(this);
					 // The negative button just cancels the dialog through CancelClickListener.
					 alertDialogRef.setButton(DialogInterface.BUTTON_NEGATIVE, cancelButtonText, cancelListener);

					 getResources();
					 String titleText = "Clear List";
					 alertDialogRef.setTitle(titleText);

					 getResources();
					 String message = String.format("Are you sure you want to clear your %s list?", groupNameToClear);
					 alertDialogRef.setMessage(message);
					 alertDialogRef.setCancelable(true);
					 alertDialogRef.show();
				 } else {
					 Toast.makeText(this, getString(R.string.event_category_empty), Toast.LENGTH_SHORT)
					 .show();
				 }
				 break;
		 }
		 return true;
	}
}
