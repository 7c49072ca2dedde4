/*
 * Lets the user pick a city from the shared contact database and returns a launcher-shortcut
 * intent for it, or handles a launch from such a shortcut. A launch that carries a shortcut name
 * goes straight to MainActivity; otherwise the list shows each entry label plus a final "Local"
 * row, and a tap builds a result intent that points back at this activity.
 */
package com.nortetec.elist.appwidgets;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.nortetec.elist.R;
import com.nortetec.elist.main.MainActivity;

import java.util.ArrayList;

import app.core.ContactDatabase;
import app.core.DatabaseCache;
import app.core.FeatureFlags;

public class ShortcutSelectorActivity extends ListActivity
	implements AdapterView.OnItemClickListener, View.OnClickListener
{
	private ContactDatabase  cityList;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Shortcuts built in onItemClick carry this extra, so a non-null value means the activity
		// was started from a home-screen shortcut rather than to create one.
		String screenId = getIntent().getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

		if (screenId != null)
		{
			MainActivity.launchFromShortcut(this, screenId);
			finish();
			return;
		}

		FeatureFlags.initializeFromActivity(this);
		DatabaseCache cache = DatabaseCache.getInstance2(getApplicationContext());
		// The store is shared through DatabaseCache and created only once; currentDb is cleared
		// whenever a new store is made.
		if (cache.store == null)
		{	// Create the city database on first use.
			cache.currentDb = null;
			cache.store = new ContactDatabase(cache.appContext);
		}
		cityList = cache.store;
		setContentView(R.layout.shortcut_selector_activity);
		getListView().setTag("LIST");
		ArrayList<String> cityNames = new ArrayList<String>();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
			android.R.layout.simple_list_item_1, cityNames);
		// A null entries array counts as zero entries, so the list then holds only the Local row.
		for (int i = 0; i < (cityList.entries != null ? cityList.entries.length : 0); i++)
			cityNames.add(cityList.getEntry(i).label);
		cityNames.add("Local");
		setListAdapter(adapter);
		getListView().setOnItemClickListener(this);
		setTitle("Select city for shortcut");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.cancelButton:
				setResult(RESULT_CANCELED, null);
				finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Rows for which getName returns null only show a toast and leave the activity open with
		// no result set.
		if (cityList.getName(position) == null)
		{
			Toast.makeText(this, "This option is currently unavailable.", Toast.LENGTH_SHORT).show();
			return;
		}

		// The shortcut targets this same class, so tapping it re-enters onCreate with the name
		// extra set and takes the early hand-off branch.
		Intent shortcutIntent = new Intent(this, getClass());
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, cityList.getName(position));
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		Intent.ShortcutIconResource iconResource;
		iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);

		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		// The shortcut's visible title is the entry label, while the extra inside shortcutIntent
		// carries getName, so the two values can differ.
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, cityList.getEntry(position).label);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		setResult(RESULT_OK, intent);
		FeatureFlags.sendEventFull(this, "Shortcut", "Created", null, 0L,
			null, cityList.getEntry(position).label);
		finish();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
