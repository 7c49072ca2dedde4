/*
 * Accumulates per-listing action counts in memory and hands them to a subclass's flush once enough
 * have piled up. open and close reference-count one shared TrackerDbHelper, so every open must be
 * balanced by a close. The static uploadTracking works separately: it dumps a tracker table as
 * XML, gzips and base64-encodes it when possible, and posts it with device and app details. It
 * deletes the table's rows only when the server answers 200.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

/**
 * Base class for tracking event queues.
 */
abstract class TrackerQueue {
    /**
     * Keyed by the decimal string of the listing id; each Counter holds the three action tallies
     * for that listing.
     */
    HashMap<String, Counter> countsById = new HashMap<String, Counter>();
    /**
     * Incremented by every track call, whatever the action code; close flushes when it is
     * positive.
     */
    int pendingCount = 0;
    TrackerDbHelper database;
    private int flushThreshold = 25; //! flush threshold, i.e., max # of pending requests kept in memory
    /**
     * The first open creates the helper, and the close that brings the count back to zero closes
     * and drops it.
     */
    private int openCount = 0;

    public void open(Context context) {
        if (0 == openCount)
            this.database = new TrackerDbHelper(context);
        ++ openCount;
    }

    public void close() {
        // Pending counts are flushed before the helper may be closed below.
        if (pendingCount > 0)
            this.flush();
        --openCount;
        if (0 == openCount) {
            this.database.close();
            this.database = null;
        }
    }

    int getFlushThreshold() {
        return this.flushThreshold;
    }

    @Override
    protected void finalize() throws Throwable {
        this.close();
        super.finalize();
    }

    /**
     * Counts an action for a specific AdListing.
     *
     * @param ad       AdListing ad tracked
     * @param actionId Action code (1, 2 or 3) identifying the counter to increment.
     */
    @SuppressWarnings("WeakerAccess")
    public void track(AdListing ad, int actionId) {
        String sId = Integer.toString(ad.id);
        Counter count = countsById.get(sId);

        // The first action for an id creates its counter, so later calls only increment.
        if (count == null) {    // first action for given id
            count = new Counter();
            countsById.put(sId, count);
        }

        // An action code other than 1, 2 or 3 changes no tally, but pendingCount below still
        // grows.
        switch (actionId) {
            case 2:
                ++count.type2Count;
                break;
            case 1:
                ++count.type1Count;
                break;
            case 3:
                ++count.type3Count;
                break;
        }

        ++this.pendingCount;
        //! flush (send pending requests) if we exceeded client-side accumulation threshold
        if (this.pendingCount > this.getFlushThreshold()) {
            this.flush();
        }

    } // * track(AdListing, int)

    /**
     * Counts an ad closed without a click (the third counter), by listing id.
     */
    public void setDismissCount(int listingId, int count) {
        AdListing ad = new AdListing();
        ad.id = listingId;
        // A count of zero or less tracks nothing; each pass goes through track, so a large count
        // can trigger flushes partway through the loop.
        for (int i = 0; i < count; i++) {
            track(ad, 3);
        }
    }

    /**
     * Flushes the pending tracking counts.
     */
    abstract void flush();


    public static final class Counter {
        int type2Count;
        int type1Count;
        int type3Count;

        protected Counter() {
        }
    }

    /**
     * Returns true only after a 200 response, after which the table's rows are deleted. An empty
     * table with uploadEmpty false posts nothing and returns false.
     */
    static boolean uploadTracking(final Context context, final String tableName, boolean uploadEmpty) {
        boolean success = false;
        SQLiteDatabase db = null;
        TrackerDbHelper trackerDbHelper = null;

        try {
            trackerDbHelper = new TrackerDbHelper(context);
            db = trackerDbHelper.getWritableDatabase();
            long numEntries = DatabaseUtils.queryNumEntries(db, tableName);
            if (numEntries >= 1 || uploadEmpty) {   //! otherwise no deferred tracking queued

                //! Dump sqlite table as xml string in memory
                TableDumper dumper = new TableDumper(db);
                dumper.buffer = dumper.new DumpBuffer();
                TableDumper.DumpBuffer builder = dumper.buffer;
                builder.useTagNames = true;
                builder.output.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                if (!builder.useTagNames) {
                    builder.output.append("<database name='" + "adclient_tracker.db" + "'>");
                }
                dumper.dumpTable(tableName);
                TableDumper.DumpBuffer endBuilder = dumper.buffer;
                if (!endBuilder.useTagNames) {
                    endBuilder.output.append("</database>");
                }
                String xmlString = endBuilder.output.toString();

                //! gzip/base64 the xml data string
                String compressionCode = "";
                String dataString;

                try {

                    // Below API 8, throwing falls into the catch, so plain XML is sent with an
                    // empty compression code.
                    if ( Build.VERSION.SDK_INT < 8 )
                        throw new ClassNotFoundException("Not supported");

                    // The XML length is only the buffer's starting capacity.
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream( xmlString.length() );
                    GZIPOutputStream gzipper = new GZIPOutputStream( outputStream );
                    gzipper.write( xmlString.getBytes() );
                    // Closing the gzip stream writes its trailer, so the bytes read next form a
                    // complete gzip payload.
                    gzipper.close();

                    byte[] compressedBytes = outputStream.toByteArray();
                    outputStream.close();

                    // NO_WRAP keeps the base64 text on one line with no inserted line breaks.
                    dataString = Base64.encodeToString(compressedBytes,
                            Base64.NO_WRAP);
                    compressionCode = "gzip-base64";
                } catch (Exception ignored) {
                    dataString = xmlString;
                }

                //! Post data to server for processing
                AppSession session = AppSession.getInstance();

                ContentValues params = new ContentValues(10);
                params.put("compression", compressionCode); //! indicate if 'dataString' is in plain xml or gzipped-base64
                params.put("xml", dataString);
                params.put("deviceUuid", session.getUuid());
                params.put("os", "android");
                params.put("osVersion", Integer.toString(Build.VERSION.SDK_INT));
                params.put("appName", session.packageName);
                params.put("appVersion", Integer.toString(session.versionCode));
                params.put("adclientVersion", Integer.toString(AppSession.getApiVersion()));
                params.put("languageCode", Locale.getDefault().getLanguage());
                params.put("bannerVersion", Integer.toString(3000));
                params.put("nothing", "0");

                // Posts every parameter to the tracker endpoint; only the returned status code is
                // used.
                int response = HttpRequest.requestStatusCode(AppSession.buildUrl("api", "/tracker/android"), params, 15);
                Logger2.info("AdClient Tracker", "Trying to post, responseCode " +  tableName + "=" + response);

                //! If we successfully uploaded, then destroy the pending data
                if (200 == response) {
                    success = true;
                    db.delete(tableName, null, null);

                }   //! if (200 == response)
            }
        } catch (Exception ex) {
            // Any failure is logged and success stays false, so the rows remain for a later
            // upload.
            Logger2.error("AdClient Tracker", "uploadTracking, error uploading, " + ex.getMessage());

        }
        // These closes run after the catch, so the database and helper are closed on success and
        // failure alike.
        if (null != db)
            db.close();
        if (null != trackerDbHelper)
            trackerDbHelper.close();
        Logger2.info("AdClient Tracker", "Finished uploadTracking " + tableName + ", success = " + success);
        return success;

    } //! uploadTracking

} //! abstract class TrackerQueue
