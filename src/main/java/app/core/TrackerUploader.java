package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPOutputStream;

/**
 * Holds the tracker database helper and uploads the tracked rows as XML.
 */

public class TrackerUploader {
	
	//Reference-counted helper: every user must call release() when done.
	public GeoCacheDatabase dbHelper;
	public int openCount = 0;
	
	TrackerUploader(){
	}

	/**
	 * Closes and drops the helper once the count reaches zero.
	 */
	public final void release(){
		openCount--;
		if (openCount == 0 && dbHelper != null){
			dbHelper.close();
			dbHelper = null;
		}
	}
	
	final void insertRow(String tableName, ContentValues values) {
	    // Rows are dropped without error when no helper is held or the database cannot be opened.
	    if (dbHelper == null) return;
		SQLiteDatabase database;
		try { database = dbHelper.getWritableDatabase(); } catch (Exception e){ return; }
		database.insert(tableName, null, values);
		database.close();
	}
	
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}
	
	//Returns true if the operation was successful.
	public static boolean uploadTracking(Context context, String targetPackage, String table){
		Logger2.debug("TRACKER", "Tracking enabled, uploading.");
		int result = 0;
        SQLiteDatabase database = null;
        GeoCacheDatabase helperDb = null;
        
        String xml = "";
        String compression = "";
        
		// Opens its own helper, separate from the reference-counted dbHelper field.
		try {
			helperDb = new GeoCacheDatabase(context);
		    database = helperDb.getWritableDatabase();
	    
		    DatabaseDumper dumper = new DatabaseDumper(database);
		    dumper.output = dumper.new DumpBuffer();
		    DatabaseDumper.DumpBuffer writer = dumper.output;
		    writer.tagMode = true;
		    writer.text.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		    if (!writer.tagMode) {
		    	writer.text.append("<database name='" + targetPackage + "'>");
		    }
		    dumper.dumpTable(table);
		    DatabaseDumper.DumpBuffer endWriter = dumper.output;
		    if (!endWriter.tagMode) {
		    	endWriter.text.append("</database>");
		    }
		    xml = endWriter.text.toString();
			compression = "";
			
			try {
			    // Jumps to the empty catch, so older SDKs send plain XML with an empty compression
			    // value.
			    if (Build.VERSION.SDK_INT  < 8) throw new ClassNotFoundException("Not supported");
	            ByteArrayOutputStream byteStream = new ByteArrayOutputStream(xml.length());
	            GZIPOutputStream gzipOutStream = new GZIPOutputStream(byteStream);
                gzipOutStream.write(xml.getBytes());
	            gzipOutStream.close();
	            byte[] bytes = byteStream.toByteArray();
	            byteStream.close();
			    // Flag 0 is Base64.DEFAULT, which wraps output with line breaks.
			    xml = Base64.encodeToString(bytes, 0);
	            compression = "gzip-base64";
		     } catch (Exception e) {}
		
			ContentValues values = new ContentValues(10);
			values.put("uuid", FeatureFlags.getUuid(context));
			values.put("adClientUuid", SmartListApp.getAdClientChecked().getUuid());
		    values.put("advertiserId", FeatureFlags.getAdvertisingId());
			values.put("app_name", FeatureFlags.getAppName());
			values.put("app_version", FeatureFlags.getAppVersionName());
			values.put("os", FeatureFlags.getPlatformName());
			values.put("osversion", Integer.toString(Build.VERSION.SDK_INT));
            // Stays empty whenever gzip failed, marking the xml field as uncompressed.
            values.put("compression", compression);
			values.put("xml", xml);
			values.put("registrationToken", AppSession.getInstance().context
					.getSharedPreferences("adclient", 0).getString("DEFAULT_TOKEN", ""));
			values.put("nothing", "0");
			
			String protocol = "https:";
			String port = ":8812";
		    HttpRequest2.HttpResponse response = HttpRequest2.post(protocol + 
		    		"//www.tracker-host.example" + port + "/api/tracker/android", values, false);
		    // Rows are deleted only after HTTP 200, so a failed upload keeps them for a later
		    // attempt.
		    if (response.responseCode == HttpURLConnection.HTTP_OK){
		    	Logger2.info("TRACKER", "Uploaded tracking successfully, " +
		    			"deleting from database.");
		    	result = 1;
		    	database.delete(table, null, null);
		    }
		} catch (Exception e) {}
		
		// Placed after the catch so both are closed whether or not the upload threw.
		if (database != null) database.close();
		if (helperDb != null) helperDb.close();
		return result == 1;
	}
	
	
}
