package app.core;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * One contact sync. Every phone contact whose number is in the SmartList caller ID index gets a
 * raw contact on the Smartlist account, joined to it, with the listing row (DATA1 = source id)
 * that opens the listing from the Contacts app. Raw contacts of the account whose contact no
 * longer matches a listing are removed. SyncCompleteTask ends the sync on the main thread.
 */
public final class SyncThread extends Thread {
    boolean showToast;
    SyncController syncState;
    SyncController matcher;

    SyncThread(SyncController controller, boolean force) {
        this.syncState = controller;
        this.matcher = controller;
        // Only a sync the user asked for reports its end.
        this.showToast = force;
    }

    @Override
    public final void run() {
        StartupTimings.Registry.points.put("SyncControllerSpeed", System.nanoTime() / 1000000L);
        try {
            Collection<SyncController.ContactEntry> contacts = matcher.getPhoneContactsData();
            Stack<SyncController.ContactEntry> pending = new Stack<SyncController.ContactEntry>();
            pending.addAll(contacts);
            ArrayList<EventRecord> results = new ArrayList<EventRecord>();

            // One worker, since the match tasks add to the plain results list.
            Semaphore done = new Semaphore(0);
            ExecutorService pool = Executors.newSingleThreadExecutor();
            int count = pending.size();
            for (int i = 0; i < count; i++) {
                pool.execute(new ContactMatchTask(this, pending, results, done));
            }
            done.acquire(count);
            pool.shutdown();

            HashSet<String> matched = new HashSet<String>();
            for (EventRecord record : results) {
                matched.add(record.name);
                // A record still holding its raw contact already shows the right listing.
                if (record.value == null) {
                    addListingContact(record);
                }
            }
            for (SyncController.ContactEntry entry : contacts) {
                if (entry.rawContactId != null && !matched.contains(entry.name)) {
                    Logger2.debug("SyncControllerTag", "Removing unmatched contact: " + entry.displayName);
                    ContactWriter.deleteRawContact(matcher.context, entry.rawContactId);
                }
            }
        } catch (Exception e) {
            Logger2.error("SyncControllerTag", "Sync failed: " + e);
        }
        new Handler(Looper.getMainLooper()).post(new SyncCompleteTask(this));
    }

    /**
     * Adds the Smartlist raw contact for one match (record.name = contact id, time = number,
     * extra = display name, count = source id) and joins it to the phone contact.
     */
    private void addListingContact(EventRecord record) {
        String phoneRawContactId = null;
        Cursor cursor = matcher.context.getContentResolver().query(RawContacts.CONTENT_URI,
                new String[]{RawContacts._ID}, RawContacts.CONTACT_ID + "=? AND " + RawContacts.ACCOUNT_TYPE + " IS NOT ?",
                new String[]{record.name, "com.nortetec.elist"}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) phoneRawContactId = cursor.getString(0);
            cursor.close();
        }
        if (phoneRawContactId == null) return;

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation.newInsert(asSyncAdapter(RawContacts.CONTENT_URI))
                .withValue(RawContacts.ACCOUNT_TYPE, "com.nortetec.elist")
                .withValue(RawContacts.ACCOUNT_NAME, "Smartlist")
                .withValue(RawContacts.SYNC1, String.valueOf(record.count))
                .withValue(RawContacts.SYNC4, String.valueOf(record.time))
                .build());
        operations.add(ContentProviderOperation.newInsert(asSyncAdapter(Data.CONTENT_URI))
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, record.extra)
                .build());
        operations.add(ContentProviderOperation.newInsert(asSyncAdapter(Data.CONTENT_URI))
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, ContactWriter.MIME_TYPE)
                .withValue(Data.DATA1, String.valueOf(record.count))
                .withValue(Data.DATA2, record.extra)
                .withValue(Data.DATA3, "View listing in SmartList")
                .build());
        operations.add(ContentProviderOperation.newUpdate(AggregationExceptions.CONTENT_URI)
                .withValue(AggregationExceptions.TYPE, AggregationExceptions.TYPE_KEEP_TOGETHER)
                .withValue(AggregationExceptions.RAW_CONTACT_ID1, Long.parseLong(phoneRawContactId))
                .withValueBackReference(AggregationExceptions.RAW_CONTACT_ID2, 0)
                .build());
        try {
            matcher.context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (Exception e) {
            Logger2.error("SyncControllerTag", "Adding contact failed: " + e);
        }
    }

    private static Uri asSyncAdapter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }
}
