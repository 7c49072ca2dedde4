/*
 * Reads the alert settings from the "smartlistOptions" preferences and the contact store's
 * entries, packs them into a Bundle and passes it to the current ad-client session. run() stores a
 * "setAdClientOptions" timing point first and removes it at the end. If DatabaseCache has no store
 * yet, one is created before its entries are read.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public final class AlertOptionsSyncTask implements Runnable {
    
    private Context context;
    private DatabaseCache settings;
    
    public AlertOptionsSyncTask(Context context, DatabaseCache settings) {
        this.context = context;
        this.settings = settings;
    }
    
    @Override
    public final void run() {
        // Record the start time in milliseconds
        StartupTimings.Registry.points.put("setAdClientOptions", System.nanoTime() / 1000000L);
        // Mode 0 is private mode. When a key is missing, the alert flag defaults to off and
        // auto-silence defaults to on.
        final SharedPreferences preferences = context.getSharedPreferences("smartlistOptions", 0);
        final boolean shulAlertEnabled = preferences.getBoolean("ShulAlertEnable", false);
        final boolean autoSilenceEnabled = preferences.getBoolean("ShulAlertSilenceEnable", true);
        
        final Bundle options = new Bundle();
        final DatabaseCache cache = this.settings;
        // Lazily create the store, dropping the cached database
        if(cache.store == null) {
            cache.currentDb = null;
            cache.store = new ContactDatabase(cache.appContext);
        }
        options.putString("JSON_ADDRESS", JsonAddressUtil.build(context, cache.store.entries));
        options.putInt("NOTIFY_APP_DATA_CHANGE", 1);
        options.putBoolean("SHUL_ALERT_ENABLED", shulAlertEnabled);
        options.putBoolean("SHUL_AUTO_SILENCE_ENABLED", autoSilenceEnabled);
        options.putStringArrayList("CATEGORY_ARRAY", FeatureFlags.getCategories());
        
        final AppSession session = SmartListApp.getAdClientChecked();
        // With no session the Bundle is built and then dropped, but the timing point is still
        // removed below.
        if(session != null) {
            session.applyOptions(options);
        }
        
        if(StartupTimings.Registry.points.get("setAdClientOptions") != null) {
            StartupTimings.Registry.points.remove("setAdClientOptions");
        }
    }
}
