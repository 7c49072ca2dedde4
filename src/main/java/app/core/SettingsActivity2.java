package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * The preferences screen. Every option is read from "smartlistOptions" (tips from "tip_prefs")
 * when the screen opens and written back when it is left, under the keys the rest of the app
 * reads. Switching the theme applies it at once and recreates the screen. Eight quick taps on the
 * version line ask for the developer password (TapCounterClickListener).
 */
public class SettingsActivity2 extends BaseActivity2 {
    private static final int[] THEME_IDS = {R.id.dark, R.id.default_theme, R.id.light};
    private static final int[] SORT_IDS = {R.id.search_sort_last_name, R.id.search_sort_spouse, R.id.search_sort_phone,
            R.id.search_sort_address, R.id.search_sort_company};
    private static final int[] METHOD_IDS = {R.id.search_method_starts, R.id.search_method_contains};
    private static final int[] RECENT_TYPE_IDS = {R.id.recent_views, R.id.recent_actions};
    private static final int[] RECENT_COUNT_IDS = {R.id.recent_count_10, R.id.recent_count_20, R.id.recent_count_50};
    private static final int[] RECENT_COUNTS = {10, 20, 50};

    // Read by the option listeners.
    CompoundButton shulAlertCheck;
    boolean shulAlertEnabled;
    View recentActionsGroup;
    View searchAllNameGroup;
    View searchSortGroup;
    View favoritesLayout;
    View callerIdLayout;
    CompoundButton callerIdKeepCheck;
    // Developer options: TapCounterClickListener counts the taps; they stay hidden unless unlocked.
    int devTapCount;
    long lastTapTime;
    boolean devOptionsVisible;

    private RadioGroup themeGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        setTitle(R.string.pref_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        SharedPreferences prefs = getSharedPreferences("smartlistOptions", Context.MODE_PRIVATE);

        themeGroup = findViewById(R.id.theme_group);
        themeGroup.check(THEME_IDS[Math.max(0, Math.min(2, prefs.getInt("Theme", 1)))]);
        check(R.id.tips_enabled, getSharedPreferences("tip_prefs", 0).getBoolean("TipsEnabled", true));
        check(R.id.display_new_smartpages, prefs.getBoolean("DisplayNewSmartpages", true));
        check(R.id.display_new_classifieds, prefs.getBoolean("DisplayNewClassifieds", true));

        check(R.id.smart_search_on, prefs.getBoolean("SmartSearchOn", true));
        checkChoice(R.id.search_sort_radio, SORT_IDS, prefs.getInt("SearchSort", 0));
        checkChoice(R.id.search_method_radio, METHOD_IDS, prefs.getInt("SearchMethod", 1) == 0 ? 0 : 1);
        check(R.id.search_address_method, prefs.getInt("SearchAddressMethod", 1) == 1);
        check(R.id.clear_lookup_text, prefs.getBoolean("ClearLookupText", false));
        // Search sort applies to smart search only; name matching and the street search only
        // without it.
        searchSortGroup = findViewById(R.id.search_sort_group);
        searchAllNameGroup = findViewById(R.id.search_method_group);
        recentActionsGroup = findViewById(R.id.search_address_method);

        checkChoice(R.id.recent_type_radio, RECENT_TYPE_IDS, prefs.getInt("RecentType", 1));
        int savedCount = prefs.getInt("RecentSaveCount", 20);
        for (int i = 0; i < RECENT_COUNTS.length; i++) {
            if (RECENT_COUNTS[i] == savedCount) {
                checkChoice(R.id.recent_save_count_radio, RECENT_COUNT_IDS, i);
            }
        }

        check(R.id.callerid_enable, prefs.getBoolean("CallerIDEnable", true));
        check(R.id.callerid_popup, prefs.getBoolean("CallerIDPopup", true));
        check(R.id.callerid_outgoing_popup, prefs.getBoolean("CallerIDOutgoingPopup", prefs.getBoolean("CallerIDPopup", true)));
        check(R.id.callerid_add_temp_contact, prefs.getBoolean("CallerIDAddTempContact", true));
        check(R.id.callerid_notification, prefs.getBoolean("CallerIDNotification", true));
        check(R.id.callerid_notification_keep, prefs.getBoolean("CallerIDNotificationKeep", false));
        callerIdLayout = findViewById(R.id.callerid_layout);
        callerIdKeepCheck = findViewById(R.id.callerid_notification_keep);

        shulAlertEnabled = prefs.getBoolean("ShulAlertEnable", false);
        shulAlertCheck = findViewById(R.id.shul_alert_enable);
        favoritesLayout = findViewById(R.id.shul_alert_layout);
        check(R.id.shul_alert_silence, prefs.getBoolean("ShulAlertSilenceEnable", true));
        boolean bluetoothDisabled = prefs.getBoolean("BluetoothDisabled", false);
        check(R.id.bluetooth_disabled, bluetoothDisabled);
        // Without Bluetooth the alert is off and locked, as BluetoothToggleListener does.
        shulAlertCheck.setChecked(!bluetoothDisabled && shulAlertEnabled);
        shulAlertCheck.setEnabled(!bluetoothDisabled);

        // The saved state is shown first; the listeners are attached afterwards, so opening the
        // screen changes nothing.
        boolean smartSearch = ((CompoundButton) findViewById(R.id.smart_search_on)).isChecked();
        new VisibilityToggleListener2(this).onCheckedChanged(null, smartSearch);
        callerIdLayout.setVisibility(((CompoundButton) findViewById(R.id.callerid_enable)).isChecked() ? View.VISIBLE : View.GONE);
        callerIdKeepCheck.setEnabled(((CompoundButton) findViewById(R.id.callerid_notification)).isChecked());
        favoritesLayout.setVisibility(shulAlertCheck.isChecked() ? View.VISIBLE : View.GONE);

        themeGroup.setOnCheckedChangeListener(new ThemeChoiceListener(this));
        ((CompoundButton) findViewById(R.id.smart_search_on)).setOnCheckedChangeListener(new VisibilityToggleListener2(this));
        ((CompoundButton) findViewById(R.id.callerid_enable)).setOnCheckedChangeListener(new VisibilityToggleListener(this));
        ((CompoundButton) findViewById(R.id.callerid_notification)).setOnCheckedChangeListener(new CheckedEnableListener(this));
        shulAlertCheck.setOnCheckedChangeListener(new ShulAlertToggleListener(this));
        ((CompoundButton) findViewById(R.id.bluetooth_disabled)).setOnCheckedChangeListener(new BluetoothToggleListener(this));

        TextView version = findViewById(R.id.settings_version);
        version.setText(getString(R.string.pref_version, FeatureFlags.getAppVersionName()));
        version.setOnClickListener(new TapCounterClickListener(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = getSharedPreferences("smartlistOptions", Context.MODE_PRIVATE).edit();
        editor.putInt("Theme", choice(R.id.theme_group, THEME_IDS, 1));
        editor.putBoolean("DisplayNewSmartpages", isChecked(R.id.display_new_smartpages));
        editor.putBoolean("DisplayNewClassifieds", isChecked(R.id.display_new_classifieds));
        editor.putBoolean("SmartSearchOn", isChecked(R.id.smart_search_on));
        editor.putInt("SearchSort", choice(R.id.search_sort_radio, SORT_IDS, 0));
        editor.putInt("SearchMethod", choice(R.id.search_method_radio, METHOD_IDS, 1));
        editor.putInt("SearchAddressMethod", isChecked(R.id.search_address_method) ? 1 : 0);
        editor.putBoolean("ClearLookupText", isChecked(R.id.clear_lookup_text));
        editor.putInt("RecentType", choice(R.id.recent_type_radio, RECENT_TYPE_IDS, 1));
        int countIndex = choice(R.id.recent_save_count_radio, RECENT_COUNT_IDS, -1);
        if (countIndex >= 0) {
            editor.putInt("RecentSaveCount", RECENT_COUNTS[countIndex]);
        }
        editor.putBoolean("CallerIDEnable", isChecked(R.id.callerid_enable));
        editor.putBoolean("CallerIDPopup", isChecked(R.id.callerid_popup));
        editor.putBoolean("CallerIDOutgoingPopup", isChecked(R.id.callerid_outgoing_popup));
        editor.putBoolean("CallerIDAddTempContact", isChecked(R.id.callerid_add_temp_contact));
        editor.putBoolean("CallerIDNotification", isChecked(R.id.callerid_notification));
        editor.putBoolean("CallerIDNotificationKeep", isChecked(R.id.callerid_notification_keep));
        // While Bluetooth is off the box shows the alert as off; the user's own choice is kept.
        editor.putBoolean("ShulAlertEnable", shulAlertCheck.isEnabled() ? shulAlertCheck.isChecked() : shulAlertEnabled);
        editor.putBoolean("ShulAlertSilenceEnable", isChecked(R.id.shul_alert_silence));
        editor.putBoolean("BluetoothDisabled", isChecked(R.id.bluetooth_disabled));
        editor.apply();
        // The caller ID receiver follows the option (enableReceiver reads the value just applied).
        if (!com.nortetec.elist.callerid.CallerIDBroadcastReceiver.enableReceiver(this)) {
            com.nortetec.elist.callerid.CallerIDBroadcastReceiver.disableReceiver(this);
        }
        getSharedPreferences("tip_prefs", 0).edit().putBoolean("TipsEnabled", isChecked(R.id.tips_enabled)).apply();
        // The main screen finishes when it opens this one: leaving (back or up) with nothing under it starts it again.
        if (isFinishing() && isTaskRoot()) {
            startActivity(new Intent(this, com.nortetec.elist.main.MainActivity.class));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void check(int id, boolean checked) {
        ((CompoundButton) findViewById(id)).setChecked(checked);
    }

    private boolean isChecked(int id) {
        return ((CompoundButton) findViewById(id)).isChecked();
    }

    private void checkChoice(int groupId, int[] ids, int value) {
        if (value >= 0 && value < ids.length) {
            ((RadioGroup) findViewById(groupId)).check(ids[value]);
        }
    }

    /**
     * The index of the checked button in ids, or fallback when none is checked.
     */
    private int choice(int groupId, int[] ids, int fallback) {
        int checked = ((RadioGroup) findViewById(groupId)).getCheckedRadioButtonId();
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == checked) {
                return i;
            }
        }
        return fallback;
    }
}
