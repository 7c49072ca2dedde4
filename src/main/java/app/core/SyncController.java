/*
 * Collects the device's contacts for syncing and maps phone numbers to source ids. startSync
 * checks the AutoSyncEnable preference and the syncing flag, then hands the work to a SyncThread
 * that holds this controller. getPhoneContactsData makes one contacts-provider query for this
 * app's own data rows and for visible phone rows outside the app's account. It groups both kinds
 * of row per contact into ContactEntry objects, with numbers normalized to national form.
 * getContactIdForNumber answers number lookups from a CacheIndex stored in a file named data under
 * the app's files directory.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

public final class SyncController {
    public static SyncController instance;
    /**
     * Guard flag that startSync raises, so a second call returns null instead of starting another
     * SyncThread.
     */
    boolean syncing;
    public Context context;
    private CacheIndex cache;

    /**
     * One phone contact during a sync: name holds its contact id. contactId is the source id of
     * the listing its SmartList raw contact (rawContactId) shows, -1 if it has none, and
     * candidateIds are its parsed phone numbers.
     */
    static final class ContactEntry {
        String name;
        String displayName;
        String rawContactId;
        int contactId = -1;
        ArrayList<Long> candidateIds = new ArrayList<Long>();

        ContactEntry(String contactId, String displayName) {
            this.name = contactId;
            this.displayName = displayName;
        }
    }

    public SyncController(Context context) {
        // Keeps the application context rather than the caller's, so the controller does not hold
        // on to a short-lived component.
        this.context = context.getApplicationContext();
        this.cache = new CacheIndex(new File(this.context.getFilesDir().getAbsolutePath() + "/data"));
    }

    /**
     * Returns the started thread, or null when nothing was started: either auto-sync is off (it
     * defaults to on) and force is false, or a sync is already running. force bypasses only the
     * preference, not the running check.
     */
    public final SyncThread startSync(boolean force) {
        SharedPreferences settings = context.getSharedPreferences("smartlistOptions", Context.MODE_PRIVATE);
        boolean enabled = settings.getBoolean("AutoSyncEnable", true);

        if (force == false && enabled == false) {
            return null;
        }
        if (syncing == true) {
            return null;
        }
        // The flag is raised before start, so the new thread can never run while syncing still
        // reads false.
        syncing = true;

        SyncThread syncThread = new SyncThread(this, force);
        syncThread.start();

        return syncThread;
    }

    final Collection<ContactEntry> getPhoneContactsData() {
        HashMap<String, ContactEntry> contacts = new HashMap<String, ContactEntry>();

        Logger2.debug("SyncControllerTag", "getPhoneContactsData()");
        StartupTimings.Registry.points.put("Speed-getPhoneContactsData", System.nanoTime() / 1000000L);

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Country used to parse numbers written without an international prefix: the SIM country
        // first, then the network country, then US.
        String countryCode = tm.getSimCountryIso().toUpperCase(Locale.US);
        if (countryCode == null || countryCode.length() == 0) {
            countryCode = tm.getNetworkCountryIso().toUpperCase(Locale.US);
        }
        if (countryCode == null || countryCode.length() == 0) {
            countryCode = "US";
        }

        Uri rawContactUri = RawContacts.CONTENT_URI
                .buildUpon()
                .appendQueryParameter(RawContacts.ACCOUNT_NAME, "Smartlist")
                .appendQueryParameter(RawContacts.ACCOUNT_TYPE, "com.nortetec.elist")
                .build();
        Cursor rawContactCursor = context.getContentResolver().query(rawContactUri,
                new String[]{RawContacts._ID},
                null,
                null,
                null);

        // Raw contacts of the app's own account are excluded from the phone numbers
        StringBuilder builder = new StringBuilder();
        if (rawContactCursor != null) {
            while (rawContactCursor.moveToNext()) {
                builder.append(',').append(rawContactCursor.getString(0));
            }
            rawContactCursor.close();
        }
        String inclause = builder.toString();

        // Each id was appended with a leading comma, so the clause becomes -1 followed by the ids:
        // ids 5 and 9 give NOT IN (-1,5,9), and no ids give NOT IN (-1), which keeps the SQL
        // valid. The query takes every ContactWriter.MIME_TYPE row, plus phone rows in a visible
        // group whose raw contact is not in that list.
        String selection = String.format("%s=? OR (%s=? AND %s!=? AND %s NOT IN (-1%s))",
                ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.IN_VISIBLE_GROUP,
                RawContacts.Entity.RAW_CONTACT_ID,
                inclause);

        String[] selectionArgs = new String[]{
                ContactWriter.MIME_TYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                "0"};

        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[]{
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.Data.RAW_CONTACT_ID,
                        ContactsContract.Data.CONTACT_ID,
                        ContactsContract.Data.DATA1,
                        ContactsContract.Data.DISPLAY_NAME},
                selection,
                selectionArgs,
                null);

        if (cursor != null) {
            final int colIdxContactId = cursor.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID);
            final int colIdxName = cursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME);
            final int colIdxNumber = cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA1);
            final int colIdxRawContactId = cursor.getColumnIndexOrThrow(ContactsContract.Data.RAW_CONTACT_ID);
            final int colIdxMimetype = cursor.getColumnIndexOrThrow(ContactsContract.Data.MIMETYPE);
            while (cursor.moveToNext()) {

                // Rows are grouped by contact id, and the display name comes from whichever row of
                // that contact is read first.
                String cid = cursor.getString(colIdxContactId);
                ContactEntry contact = contacts.get(cid);
                if (contact == null) {
                    String name = cursor.getString(colIdxName);
                    contact = new ContactEntry(cid, name);
                    contacts.put(cid, contact);
                }

                String mt = cursor.getString(colIdxMimetype);
                // A row of the app's own type carries the listing's source id in DATA1; if a
                // contact has several such rows, the last one read wins.
                if (ContactWriter.MIME_TYPE.equals(mt)) {
                    contact.rawContactId = cursor.getString(colIdxRawContactId);
                    contact.contactId = cursor.getInt(colIdxNumber);
                } else {
                    String address = cursor.getString(colIdxNumber);
                    if (address == null || address.equals("0")) {
                        continue;
                    }
                    long phoneNumber = 0;
                    try {
                        PhoneNumberUtil app = SmartListApp.getAppSettings();
                        Phonenumber.PhoneNumber pr = new Phonenumber.PhoneNumber();
                        // For example, +1 555 123 4567 parsed with country US gives the national
                        // number 5551234567, without the country code.
                        app.parse(address, countryCode, pr);
                        phoneNumber = pr.getNationalNumber();
                    } catch (Exception ex) {
                        // Fall back to the plain digits of the number
                        try {
                            String digits = ContactHolder.extractDigits(address);
                            phoneNumber = Long.parseLong(digits);
                        } catch (Exception exx) {
                            phoneNumber = 0;
                        }
                    }

                    // Keeps only numbers of at least seven digits, which also drops the 0 left by
                    // a failed parse; the same number seen twice is added twice.
                    if (phoneNumber > 999999L) {
                        contact.candidateIds.add(phoneNumber);
                    }
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        // Removes the timing point that was recorded at the start of this method.
        if (StartupTimings.Registry.points.get("Speed-getPhoneContactsData") != null) {
            StartupTimings.Registry.points.remove("Speed-getPhoneContactsData");
        }

        // Returns the map's values view, which has no set order.
        return contacts.values();
    }

    /**
     * Returns the cached contact's source id when either of its first two stored numbers matches
     * phoneNumber in the last nine digits; otherwise returns -1.
     */
    public final int getContactIdForNumber(long phoneNumber) {
        ContactHolder contact = cache.lookup(phoneNumber);
        if (contact != null) {
            // Compare only the last nine digits of the numbers
            for (int i = 0; i < 2; i++) {
                // For example, 15551234567 and 5551234567 both reduce to 551234567, so a number
                // stored with a leading country code still matches.
                if (contact.phoneNumbers[i] % 1000000000L == phoneNumber % 1000000000L) {
                    return contact.sourceId;
                }
            }
        }
        return -1;
    }
}
