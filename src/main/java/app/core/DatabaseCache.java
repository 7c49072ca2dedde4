/*
 * Keeps one process-wide holder for the selected contact database, its index, and the country
 * codes taken from it and from the phone network. getInstance2 must run first with a Context, and
 * getInstance3 then returns the same object. Most accessors create the ContactDatabase store
 * lazily. Selecting an index through selectDb saves it as a preference, reports its path as an
 * analytics user property, derives currentRegionId from the database header title, and refreshes
 * countryId and countryIso from telephony.
 */
package app.core;

import android.content.Context;
import android.telephony.TelephonyManager;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

public final class DatabaseCache         {

    public Context        appContext;
    public ContactFile      currentDb;
    /**
     * Set by selectDb only when a database is found, from its header title; 1 when no phone number
     * settings are available.
     */
    public int             currentRegionId;
    /**
     * Selected position in store.entries, restored from and saved to the CurrentDbIndex
     * preference.
     */
    public int             dbIndex;
    public String          countryIso;
    /**
     * Stays -1 until detectCountry finds a network or SIM country.
     */
    public int          countryId = -1;
    public ListingIndex             cache;

    public ContactDatabase             store;

    private static boolean         instanceCreated = false;
    private static DatabaseCache                 sInstance;


    private DatabaseCache(Context context)
    {
        // The application context is kept rather than the caller's, so holding this singleton does
        // not retain an activity.
        appContext = context.getApplicationContext();
        cache = new ListingIndex();
        dbIndex = FeatureFlags.getIntPref(context, "CurrentDbIndex");
    }


    public static DatabaseCache getInstance2(Context context)
    {
        // Only the first call's context is used; contexts passed on later calls are ignored.
        if (sInstance == null) {
            sInstance = new DatabaseCache(context);
            instanceCreated = true;
        }

        return sInstance;
    }


    public static DatabaseCache getInstance3()
    {
        if (sInstance == null) {


            Logger2.warn("DatabaseHelper", "Database Helper is null");
            // instanceCreated is set only together with sInstance, so a null instance here means
            // getInstance2 never ran: the method logs a warning, then throws.
            if (! instanceCreated)
                throw new NullPointerException("DatabaseHelper.getInstance(context) must be called once before getInstance() can be used");
        }

        return sInstance;
    }


    // Database handling

    public final ContactFile getCurrentDb()
    {
        if (currentDb == null)
            this.ensureCurrentDb();
        return currentDb;
    }


    public final int getDbCount()
    {
        // Creating the store also clears currentDb, so the next getCurrentDb reopens it through
        // selectDb.
        if (store == null) {
            if (store == null) {
                currentDb    = null;
                store = new ContactDatabase(appContext);
            }

            if (store == null)
                return 0;
        }

        // A store without an entries array counts as zero databases.
        return (this.store.entries == null ? 0 : this.store.entries.length);
    }


    public final ContactFile ensureCurrentDb()
    {
        if (store == null) {
            currentDb    = null;
            store = new ContactDatabase(appContext);
        }

        if (store == null)
            return null;

        // force is true, so an empty slot at the saved index still moves on to the next available
        // database.
        if (currentDb == null)
            this.selectDb(dbIndex, true);

        return currentDb;
    }


    public final ContactFile selectDbByName(String name)
    {
        // ensure the store is loaded
        if (store == null) {
            currentDb    = null;
            store = new ContactDatabase(appContext);
        }

        if (store == null)
            return null;

        int index = this.store.indexOf(name);
        // force is false: if that index holds no entry, selectDb returns without changes and the
        // previously selected database is returned here.
        this.selectDb(index, false);

        return currentDb;
    }


    public final ContactFile selectDb(int index, boolean force)
    {
        // Reselecting the current index does nothing unless forced.
        if (currentDb != null && index == dbIndex && ! force)
            return currentDb;

        AppUpdateInfo metaInfo = ((index >= 0 && index < (this.store.entries == null ? 0 : this.store.entries.length) && this.store.entries[index] != null) ? this.store.entries[index] : null);
        ContactFile found = (metaInfo == null) ? null : metaInfo.extra;

        // An unforced request for an empty or out-of-range slot leaves all state untouched; a
        // forced one goes on to search.
        if (found == null && ! force)
            return null;
        currentDb    = found;

        this.setCurrentDbIndex(index);

        int   dbCount = (this.store.entries == null ? 0 : this.store.entries.length);

        // fall through to the next available database
        for (int i = 0; currentDb == null && i < dbCount; i += 1)
        {
            this.setCurrentDbIndex((dbIndex + 1) % dbCount);

            metaInfo = ((dbIndex >= 0 && dbIndex < (this.store.entries == null ? 0 : this.store.entries.length) && this.store.entries[dbIndex] != null) ? this.store.entries[dbIndex] : null);
            currentDb    = (metaInfo == null) ? null : metaInfo.extra;
        }

        if (currentDb != null) {
            String countryCode = currentDb.dbHeader.title;
            PhoneNumberUtil settings = SmartListApp.getAppSettings();
            // The header title is upper-cased before the region lookup.
            currentRegionId = (settings == null) ? 1 : settings.getCountryCodeForRegion(countryCode.toUpperCase());
        }

        // Country detection runs even when no database was found.
        this.detectCountry();
        return currentDb;
    }


    private void setCurrentDbIndex(int index)
    {
        // Each change is written to preferences and to analytics at once, so the search loop in
        // selectDb writes once per step.
        dbIndex = index;
        FeatureFlags.setIntPref(appContext, "CurrentDbIndex", dbIndex);

        SmartListApp.getAnalytics(appContext).setUserProperty("database", this.getDbPath());
    }


    public final String getDbName()
    {
        if (store == null) {
            if (store == null) {
                currentDb    = null;
                store = new ContactDatabase(appContext);
            }

            if (store == null)
                return null;
        }

        return this.store.getName(dbIndex);
    }


    public final String getDbPath()
    {
        if (store == null) {
            if (store == null) {
                currentDb    = null;
                store = new ContactDatabase(appContext);
            }

            if (store == null)
                return null;
        }

        return this.store.getPath(dbIndex);
    }


    public final String getDbPathAt(int index)
    {
        if (store == null) {
            if (store == null) {
                currentDb    = null;
                store = new ContactDatabase(appContext);
            }

            if (store == null)
                return null;
        }

        return this.store.getPath(index);
    }


    public final int getDbVersion()
    {
        if (store == null) {
            if (store == null) {
                currentDb    = null;
                store = new ContactDatabase(appContext);
            }

            if (store == null)
                return 0;
        }

        return this.store.getVersion(dbIndex);
    }


    public final int getDbVersionAt(int index)
    {
        if (store == null) {
            if (store == null) {
                currentDb    = null;
                store = new ContactDatabase(appContext);
            }

            if (store == null)
                return 0;
        }

        return this.store.getVersion(index);
    }


    /**
     * Rescans the installed locations into the same store, so every holder of it sees them, and
     * keeps the selected location by name. The current database is opened again on next use.
     */
    public final void reloadStore()
    {
        if (store == null)
            return;

        String name = this.store.getName(dbIndex);
        this.store.reload(appContext);
        int index = this.store.indexOf(name);
        // If the old name is not found after the reload, dbIndex keeps its old number.
        if (index >= 0)
            dbIndex = index;
        currentDb = null;
    }


    public final int getDbIndex(String name)
    {
        // Unlike the other accessors, this does not create the store, so the store must already be
        // loaded.
        return this.store.indexOf(name);
    }


    public final void setDbTimestamp(Long stamp)
    {
        // Unboxing makes a null stamp throw NullPointerException. The value goes into the current
        // entry's downloadedBytes, and an index outside entries is ignored.
        long value = stamp;
        if (this.dbIndex >= 0 && this.dbIndex < this.store.entries.length)
            this.store.entries[this.dbIndex].downloadedBytes = value;
    }


    private void detectCountry()
    {
        String    location;
        try {
            TelephonyManager telMan = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            // The network country comes first; the SIM country is used when it is empty.
            location = telMan.getNetworkCountryIso().toUpperCase();

            if (location == null || location.length() == 0)
                location = telMan.getSimCountryIso();

            if (location == null || location.length() == 0)
                return;
        }
        catch (Exception ignored) {
            return;
        }

        PhoneNumberUtil settings = SmartListApp.getAppSettings();

        countryId = (settings == null) ? 1 : settings.getCountryCodeForRegion(location.toUpperCase());
        countryIso = location;
    }


    public static int getCountryId(String countryCode)
    {
        PhoneNumberUtil settings = SmartListApp.getAppSettings();
        return (settings == null) ? 1 : settings.getCountryCodeForRegion(countryCode.toUpperCase());
    }

}
