/*
 * Hosts a screen whose content area shows one fragment at a time: a tabbed list for a section, or
 * a detail fragment for an item picked from it. onCreate reads the section and ids from intent
 * extras or, when launched from a link, from the link's query string. It then opens an event
 * tracker chosen by section type and installs the list fragment unless one is already attached.
 * switchTab later swaps the content between list and detail fragments, reusing any fragment
 * already registered under the same tag, while back presses and clicks go to whichever fragment
 * fills the content area; onDestroy releases the tracker opened in onCreate.
 */
package com.nortetec.elist.magazine;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Fade;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nortetec.elist.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import app.core.AdDetailsFragment;
import app.core.BaseActivity2;
import app.core.ClickableFragment;
import app.core.DetailsFragment;
import app.core.FeatureFlags;
import app.core.FilterView;
import app.core.GeoCacheDatabase;
import app.core.ImageBoundsTransition;
import app.core.ListViewTabPagerFragment;
import app.core.MagazineFragment;
import app.core.MagazineSection;
import app.core.ResultsFragment;
import app.core.SmartPageEventLog;
import app.core.ToolbarNavigationListener;

public class MagazineMainActivity extends BaseActivity2 implements View.OnClickListener {
	/**
	 * Static, so the last location passed in carries over into later instances of this activity;
	 * onCreate overwrites it whenever extras are present and resets both values to the fallback
	 * pair when either is empty or missing.
	 */
	public static String locationName;
	public static String locationCode;
	/**
	 * Set by switchTab to the index of the section it last showed.
	 */
	public int tabIndex = 0;
	public FilterView.FilterViewHolder tabListener;
	public FloatingActionButton fab;
	public View hiddenView;
	/** A control enabled only while the detail sheet is collapsed; none is set on this screen. */
	public View controller;
	public SmartPageEventLog tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_magazine_main);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		fab = (FloatingActionButton) findViewById(R.id.fab);
		// The button always starts hidden, and with the flag off the field is nulled, so any code
		// that uses fab must check it for null.
		fab.setVisibility(View.GONE);
		if (! FeatureFlags.isFabEnabled()) {
			fab = null;
		}
		hiddenView = (View) findViewById(R.id.hidden_view);
		hiddenView.setVisibility(View.GONE);
		getDelegate().setSupportActionBar(toolbar);
		getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getDelegate().getSupportActionBar().setHomeButtonEnabled(true);
		if (android.os.Build.VERSION.SDK_INT>=23) {
			// OR-ing keeps the flags already set on the decor view and only adds dark status-bar
			// icons, a flag available from API 23.
			getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		toolbar.setNavigationOnClickListener(new ToolbarNavigationListener(this));

		super.onCreate(savedInstanceState);
		int sectionType = 2;
		String sectionName = null;
		int smartlistId = -1;
		int smartpagesId = -1;
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// With extras present but no section type key, getInt returns 0, which replaces the
		// default of 2.
		if (extras != null) {
			locationName = extras.getString("LocationName");
			locationCode = extras.getString("LocationCode");
			sectionType = extras.getInt("argSectionType");
			sectionName = extras.getString("argSectionName");
			smartlistId = extras.getInt("argSmartlistId", -1);
			smartpagesId = extras.getInt("argSmartpagesId", -1);
		}
		if (TextUtils.isEmpty(locationName) || TextUtils.isEmpty(locationCode)) {
			locationName = "All";
			locationCode = "L0000000";
		}
		String interestingData;
		if (getIntent() != null && getIntent().getData() != null) {
			try {
				interestingData = URLDecoder.decode(getIntent().getData().toString(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				interestingData = getIntent().getData().toString();
			}
			// Example: a decoded link ending in
			// ?sectionType=3&sectionName=Deals&id=42&medium=email sets type 3, name Deals and id
			// 42 and logs Opened Link email; with no medium the event reads Opened Link Unknown.
			// Values assigned before a later step throws stay assigned.
			try {
				sectionType = Integer.parseInt(queryParam(interestingData, "sectionType="));
				sectionName = queryParam(interestingData, "sectionName=");
				smartpagesId = Integer.parseInt(queryParam(interestingData, "id="));
				String source = queryParam(interestingData, "medium=");
				FeatureFlags.sendEventWithDimension(this, "Opened Link " + ((source == null || source.length() <= 0) ? "Unknown" : source), sectionName, Integer.toString(smartpagesId), null);
			} catch (Exception e) {
				// Any parse failure lands here, for example a link with no sectionType, where
				// queryParam returns an empty string. Links under the Google deep-link prefix then
				// take the id from the text after the first q/, and a non-numeric tail leaves
				// smartpagesId unchanged.
				if (interestingData.startsWith("http://listings.example/google/") || interestingData.startsWith("https://listings.example/google/")) {
					String sid = interestingData.substring(interestingData.indexOf("q/") + 2);
					try {
						smartpagesId = Integer.parseInt(sid);
						FeatureFlags.sendEventWithDimension(this, "Opened Link Google Deep Link", "Magazine", Integer.toString(smartpagesId), null);
					} catch (NumberFormatException ignored) {
					}
				}
			}
		}
		String trackerName = "smartpages_tracker";
		// Types 2 and 3 get their own trackers; every other type, including 0 from extras that
		// lack the key, uses the smartpages tracker.
		switch(sectionType) {
			case 2:
				trackerName = "classifieds_tracker";
				break;
			case 3:
				trackerName = "notifications_tracker";
				break;
		}
		tracker = new SmartPageEventLog(trackerName);
		// the database helper is created on first use and shared by later users
		if (tracker.openCount == 0) {
			tracker.dbHelper = new GeoCacheDatabase(this);
		}
		tracker.openCount++;
		// if this activity is being re-created, the following fragment will be non-null
		ClickableFragment fragment = (ClickableFragment) getSupportFragmentManager().findFragmentById(R.id.lytContent);
		if (fragment == null) {
			// Looking up by tag as well lets a list fragment already built for the same type and
			// name be reused.
			String tag = ListViewTabPagerFragment.buildTag(sectionType, sectionName);
			FragmentTransaction transaction;
			fragment = (ListViewTabPagerFragment) getSupportFragmentManager().findFragmentByTag(tag);
			if (fragment == null) {
				fragment = ListViewTabPagerFragment.newInstance(sectionType, sectionName, smartlistId, smartpagesId);
			}
			transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.lytContent, fragment, tag);
			transaction.commit();
		}
	}
	/**
	 * Returns the text after the first occurrence of key up to the next & or the end, or an empty
	 * string (never null) when key is absent. The key is matched anywhere in the string, so it
	 * must include its = sign. Example: in a&sectionName=Deals&b=2, the key sectionName= gives
	 * Deals.
	 */
	private static String queryParam(String data, String key) {
		int start = data.indexOf(key);
		if (start < 0) {
			return "";
		}
		start += key.length();
		int end = data.indexOf("&", start);
		return data.substring(start, end >= 0 ? end : data.length());
	}
	/**
	 * wantTab true opens a detail fragment for the section; false returns to the section's list
	 * fragment, built without a preselected smartlist or smartpages id. Both kinds are registered
	 * under their tag, so a repeat call reuses the instance already attached.
	 */
	public final void switchTab(boolean wantTab, int topPosition, View view, MagazineSection section) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		ClickableFragment fragment = null;
		FragmentTransaction transaction = null;
		String tag = wantTab ? "TAB_FRAGMENT_"+section.toString() : ListViewTabPagerFragment.buildTag(section.spec.type, section.spec.name);
		fragment = (ClickableFragment) fragmentManager.findFragmentByTag(tag);
		if (fragment == null) {
			try {
				if (wantTab) {
					// Type 2 opens ad details, 1 opens results and 3 opens the magazine view.
					switch(section.spec.type) {
						case 2:
							fragment = DetailsFragment.newInstance3(AdDetailsFragment.class, section);
							break;
						case 1:
							fragment = DetailsFragment.newInstance3(ResultsFragment.class, section);
							break;
						case 3:
							fragment = DetailsFragment.newInstance3(MagazineFragment.class, section);
							break;
					}
				} else {
					fragment = ListViewTabPagerFragment.newInstance(section.spec.type, section.spec.name, -1, -1);
				}
			} catch (Exception e) {
				return;
			}
		}
		tabIndex = section.spec.index;
		transaction = fragmentManager.beginTransaction();
		// On API 21 and up with a source view, that view becomes a shared element animated by
		// ImageBoundsTransition. Opening a detail fades out the old fragment, and returning to the
		// list fades in the new one.
		if (Build.VERSION.SDK_INT>=21 && view != null) {
			fragment.setSharedElementEnterTransition(new ImageBoundsTransition());
			if (wantTab) {
				Fragment oldFragment = fragmentManager.findFragmentById(R.id.lytContent);
				if (oldFragment != null) {
					oldFragment.setExitTransition(new Fade());
				}
			} else {
				fragment.setEnterTransition(new Fade());
			}
			// The transition name is image_ plus the position padded to four digits, e.g. 7 gives
			// image_0007; the incoming fragment's view must carry the same name for the element to
			// be matched.
			transaction.addSharedElement(view, String.format("image_%04d", topPosition));
		} else {
			// Without a view, or below API 21, only the entering fragment fades in; the other
			// three animations are off.
			transaction.setCustomAnimations(android.R.anim.fade_in, 0, 0, 0);
		}
		transaction.replace(R.id.lytContent, fragment, tag);
		transaction.commit();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the tracker and openCount increment set up in onCreate.
		if (tracker != null) {
			tracker.release();
		}
	}
	@Override
	public void onBackPressed() {
		// Default back handling runs only when the content area is empty or its fragment reports
		// that it is not dismissible; otherwise the press stops here.
		ClickableFragment detailsFragment = (ClickableFragment)getSupportFragmentManager().findFragmentById(R.id.lytContent);
		if (detailsFragment == null || !detailsFragment.isDismissible()) {
			super.onBackPressed();
		}
	}
	@Override
    public void onClick(View v) {
		// Clicks that name this activity as listener are passed on to the current content fragment
		// and dropped when there is none.
		ClickableFragment fragment = (ClickableFragment) getSupportFragmentManager().findFragmentById(R.id.lytContent);
		if (fragment != null) {
			fragment.onClick(v);
		}
	}
}
