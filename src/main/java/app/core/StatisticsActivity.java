/*
 * Shows record counts for one contact database. onCreate uses the database named by the DBNAME
 * extra when the cache's store holds it and the current one otherwise, opens it, and builds the
 * whole layout in code from its settings index. Per-type counts come from the list index entries
 * and are followed by a bold total, the nonzero unique-name counts and a Done button. onStop
 * closes the database and onStart reopens it, with the dataLoaded flag preventing a second open
 * right after onCreate.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;

public class StatisticsActivity extends BaseActivity2 {
    private ContactFile repository;
    /**
     * True only between a successful open in onCreate and the onStart that follows, which skips
     * reopening and clears it.
     */
    private boolean dataLoaded;
    
    /**
     * Builds a horizontal row holding a label and a value. The label's weight of 3 with
     * wrap-content width lets it take the row's spare width, so the value sits at the right end.
     * Style 1 makes both texts bold, which the total row uses.
     */
    private static LinearLayout createStatRow(StatisticsActivity activity, String label, String value, boolean bold) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(0);
        TextView labelView = new TextView(activity);
        labelView.setPadding(10, 5, 1, 5);
        labelView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2, 3.0F));
        labelView.setText(label);
        TextView valueView = new TextView(activity);
        valueView.setPadding(1, 5, 3, 5);
        valueView.setText(value);
        if (bold) {
            labelView.setTypeface(Typeface.create(labelView.getTypeface(), 1));
            valueView.setTypeface(Typeface.create(valueView.getTypeface(), 1));
        }
        row.addView(labelView);
        row.addView(valueView);
        return row;
    }
    
    @Override
    @SuppressLint({"NewApi"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FeatureFlags.initializeFromActivity(this);
        String name = getIntent().getStringExtra("DBNAME");
        
        repository = DatabaseCache.getInstance2(getApplicationContext()).ensureCurrentDb();
        // The location the manager's info names, else the current one.
        if (name != null && DatabaseCache.getInstance2(getApplicationContext()).store.getDatabase(name) != null) {
            repository = DatabaseCache.getInstance2(getApplicationContext()).store.getDatabase(name);
        }
        // If opening fails, the activity shows the message as a short toast and finishes before
        // any layout is built; other exceptions are also recorded in Crashlytics.
        try {
            repository.open(this);
        } catch (IOException exception) {
            Toast.makeText(this, exception.getMessage(), 0).show();
            finish();
            return;
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            Toast.makeText(this, exception.getMessage(), 0).show();
            finish();
            return;
        }
        // Tells onStart the database is already open, so it is not opened twice.
        dataLoaded = true;
        Resources resources = getResources();
        setTitle("Statistics");
        setTitleColor(ContextCompat.getColor(this, R.color.statistics_title));
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(1);
        TextView dbName = new TextView(this);
        dbName.setText(repository.dbLabel);
        // Unit 2 is scaled pixels, style 1 is bold, and gravity 1 centres the name horizontally.
        dbName.setTextSize(2, 18.0F);
        dbName.setTypeface(Typeface.create(dbName.getTypeface(), 1));
        dbName.setPadding(0, 4, 0, 8);
        dbName.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        dbName.setGravity(1);
        container.addView(dbName);
        LinearLayout statsContainer = new LinearLayout(this);
        statsContainer.setOrientation(1);
        NameIndex indexStats = repository.openSettings();
        statsContainer.setOrientation(1);
        TagRecordParser tagIndex = repository.listIndex;
        // Each index entry's size picks which subIndex slot to show: size 3, for example, adds the
        // Residential row with subIndex[3]. Null entries and sizes outside 1 to 4 add no row, and
        // a type appears once for each matching entry.
        int indexCount = tagIndex.entries.size();
        for (int i = 0; i < indexCount; i++) {
            TagRecordParser.TagRecord record = tagIndex.entries.get(i);
            if (record != null) {
                switch (record.size) {
                    case 1:
                        statsContainer.addView(createStatRow(this, "Commercial records:", Integer.toString(indexStats.subIndex[1]), false));
                        break;
                    case 2:
                        statsContainer.addView(createStatRow(this, "Mosdos records:", Integer.toString(indexStats.subIndex[2]), false));
                        break;
                    case 3:
                        statsContainer.addView(createStatRow(this, "Residential records:", Integer.toString(indexStats.subIndex[3]), false));
                        break;
                    case 4:
                        statsContainer.addView(createStatRow(this, "Shuls records:", Integer.toString(indexStats.subIndex[4]), false));
                        break;
                }
            }
        }
        // The total is always shown, in bold, even when it is zero.
        statsContainer.addView(createStatRow(this, "Total records:", Integer.toString(indexStats.totalCount), true));
        LinearLayout spacer1 = new LinearLayout(this);
        spacer1.setLayoutParams(new LinearLayout.LayoutParams(-1, 10));
        statsContainer.addView(spacer1);
        // Each unique-name count is shown only when it is nonzero, so a database without that
        // field gets no row.
        if (indexStats.lastNames != 0) {
            statsContainer.addView(createStatRow(this, "Unique Last Names:", Integer.toString(indexStats.lastNames), false));
        }
        if (indexStats.firstNames != 0) {
            statsContainer.addView(createStatRow(this, "Unique First Names:", Integer.toString(indexStats.firstNames), false));
        }
        if (indexStats.groups != 0) {
            statsContainer.addView(createStatRow(this, "Unique Spouse Names:", Integer.toString(indexStats.groups), false));
        }
        if (indexStats.categories != 0) {
            statsContainer.addView(createStatRow(this, "Unique Company Names:", Integer.toString(indexStats.categories), false));
        }
        if (indexStats.extras != 0) {
            statsContainer.addView(createStatRow(this, "Unique Street Names:", Integer.toString(indexStats.extras), false));
        }
        LinearLayout spacer2 = new LinearLayout(this);
        spacer2.setLayoutParams(new LinearLayout.LayoutParams(-1, 10));
        statsContainer.addView(spacer2);
        Button doneButton = new Button(this);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-1, -2);
        // Gravity 7 is fill-horizontal; the text colour -1 is opaque white.
        buttonParams.gravity = 7;
        doneButton.setLayoutParams(buttonParams);
        doneButton.setText("Done");
        doneButton.setBackgroundColor(resources.getColor(R.color.statistics_done));
        doneButton.setTextColor(-1);
        
        doneButton.setOnClickListener(new FinishOnClickListener(this));
        ScrollView scrollView = new ScrollView(this);
        // Weight 99 gives the scroll view nearly all the leftover height, which keeps the Done
        // button at the bottom below the scrolling stats.
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2, 99.0F));
        scrollView.addView(statsContainer);
        container.addView(scrollView);
        container.addView(doneButton);
        setContentView(container);
        FeatureFlags.sendScreenViewWithDimension(this, "Statistics", repository.dbLabel);
    }
    
    @Override
    protected void onStart() {
        // Reopens the database that an earlier onStop closed; on the first start after onCreate it
        // is already open, so the flag skips this.
        try {
            if (!dataLoaded) {
                repository.open(this);
            }
        } catch (IOException exception) {
            Toast.makeText(this, exception.getMessage(), 0).show();
            finish();
            return;
        }
        // Cleared so that every later onStart reopens what onStop closed.
        dataLoaded = false;
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Closes the database on every stop; onStart reopens it if the activity becomes visible
        // again.
        repository.close(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The action bar home button acts like Back; returning false reports every item, home
        // included, as not consumed.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return false;
    }
}
