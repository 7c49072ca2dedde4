/*
 * Builds the update-server URL from a stored preference and the API level, then posts a form
 * request that describes the app and OS. The XML reply is read into one AppUpdateInfo per FILE
 * element. Each entry's installed state is filled from the local DatabaseCache, its catalog, and
 * files in the app's data directory. A null result means a transport or parse failure, or a
 * non-zero status code sent by the server.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class UpdateListParser
{

	/**
	 * pass null to list all available updates, or an entry to download that
	 * single one
	 * 
	 * @return the parsed entries, or null on failure
	 */
	public static ArrayList<AppUpdateInfo> fetchUpdates(Context context, AppUpdateInfo single,
			String emailAddress)
	{
		boolean production = true;

		SharedPreferences options = context.getSharedPreferences("smartlistOptions",
				Context.MODE_PRIVATE);
		boolean customPinchToZoom = options.getBoolean("PinchToZoomEnable", true);

		boolean useLocalServer = options.getBoolean("UseLocalServer", false);

		// production ends up false only when the UseLocalServer preference is set; the else-if
		// branch assigns the value it already holds.
		if (useLocalServer)
		{
			production = false;

		} else if ((Build.PRODUCT.contains("sdk") == false || customPinchToZoom == false))
		{
			production = true;
		}

		// Uses https from API 21 onward and http before that. The production port is chosen to
		// match, 8812 with https and 8802 with http.
		String hostPrefix = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? "https:"
				: "http:";

		String database_url;

		if (production)
		{
			int currentapiVersion = Build.VERSION.SDK_INT;
			String port = currentapiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP ? "8812" // https
					: "8802"; // http

			database_url = hostPrefix + "//api.updates.example:" + port + "/app/"
					+ "updatesxml";
		}
		else
		{ // local server
			database_url = hostPrefix + "//local.updates.example" + "/api/downloads"
					+ "/updatesxml";
		}

		ArrayList<AppUpdateInfo> result = new ArrayList<AppUpdateInfo>();

		if (single == null)
		{
			int res = parseUpdates(context, null, emailAddress, database_url, null, result);
			// parseUpdates returns -1 on failure or the server's STATUSCODE, so any non-zero value
			// discards the partly filled list.
			if (res != 0)
				result = null;
		} else
		{
			int res = parseUpdates(context, single, emailAddress, database_url, null, result);
			if (res != 0)
				result = null;
		}

		return result;

	}

	/**
	 * Fills result in place and returns 0, -1, or the last STATUSCODE value in the reply. Entries
	 * are appended as they are parsed, so a failure partway through still leaves earlier entries
	 * in the list.
	 */
	private static int parseUpdates(Context context, AppUpdateInfo single, String emailAddress,
			String downloadPath, InputStream in, ArrayList<AppUpdateInfo> result)
	{
		int result_status = 0;

		DatabaseCache dh = DatabaseCache.getInstance2(context);

		try
		{
			// get the list of available downloads
			ContentValues params = new ContentValues(10);
			params.put("app_name", FeatureFlags.getAppName());
			params.put("app_version", FeatureFlags.getAppVersionName());
			params.put("os", FeatureFlags.getPlatformName());
			params.put("osversion", Integer.toString(Build.VERSION.SDK_INT));

			// "list" asks for all updates, while "download" names the single entry that was passed
			// in.
			String action = "list";
			String minyear = "";

			if (single == null)
			{
				action = "list";
			} else
			{
				// download single
				action = "download";
				params.put("name", single.name);
				params.put("recordID", single.mirror);
				int instVer = single.available ? single.installedCode : 0;

				// An entry that is not available reports version "0" and year "2000". Otherwise it
				// sends its installedCode and latestCode, so available with codes 3 and 2015 sends
				// "3" and "2015".
				params.put("installedVersion", single.available ? Integer.toString(instVer) : "0");
				int minVer = single.available ? single.latestCode : 2000;
				params.put("installedYear", single.available ? Integer.toString(minVer) : "2000");

			}

			params.put("action", action);

			// emailAddress must be non-null; a null here throws and is turned into -1 by the outer
			// catch.
			if (emailAddress.length() > 0)
				params.put("email", emailAddress);
			params.put("nothing", "0");

			HttpRequest2.HttpResponse response = HttpRequest2.post(downloadPath, params, true);
			int httpCode = response.responseCode;

			// A non-200 status logs the body and returns -1. The finally block still runs, but in
			// is still null at that point.
			if (httpCode != 200)
			{
				Logger2.error("DatabaseInstallerData", "Trying to download locations, responseCode="
						+ httpCode + ", " + response.getBody());
				return -1;
			}
			in = response.inputStream;

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			// auto-detect the encoding from the stream

			parser.setInput(in, null);

			int eventType = parser.getEventType();

			// Holds the name of the latest start tag and is reset to "" at each end tag, so text
			// between elements matches no field.
			String tagName = null;
			int inserted = 0;
			AppUpdateInfo entry = null;

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_TAG:

					tagName = parser.getName();

					if (tagName.equals("FILE"))
					{
						entry = new AppUpdateInfo();
						// Numbers the FILE elements 0, 1, 2 in the order they appear.
						entry.currentSize = inserted++;
						// The entry is added before its children are read. Child text that appears
						// before any FILE element throws on the null entry and fails the whole
						// parse.
						result.add(entry);
					}
					break;

				case XmlPullParser.END_TAG:
					if (parser.getName().equals("FILE"))
					{
						// Entries with an empty name stay in the list without any installed state.
						if (entry.name.length() > 0)
						{

							int dbIndex = dh.getDbIndex(entry.name);

							// Entries whose TYPE is "Application", in any case, describe the app
							// itself and take its version code as the installed code.
							if (entry.version.compareToIgnoreCase("Application") == 0)
							{
								entry.available = true;
								entry.installedCode = FeatureFlags.getAppVersionCode();
							} else if (dbIndex >= 0)
							{
								entry.available = true;
								entry.installedCode = dh.getDbVersionAt(dbIndex);

								// supported version from the database catalog, built on first use
								if (dh.store == null)
								{
									dh.currentDb = null;
									dh.store = new ContactDatabase(dh.appContext);
								}
								ContactDatabase catalog = dh.store;
								int supportedVersion = 0;
								// An index outside the catalog, or an empty slot, leaves the
								// latest code at 0.
								if (catalog != null && dbIndex >= 0
										&& dbIndex < (catalog.entries != null ? catalog.entries.length : 0)
										&& catalog.entries[dbIndex] != null)
								{
									supportedVersion = catalog.entries[dbIndex].supportedVersion;
								}
								entry.latestCode = supportedVersion;

								String fName = entry.label.toLowerCase();
								if (context != null)
								{
									File file = new File(context.getFilesDir().getAbsolutePath()
											+ "/data", DatabaseInstaller.FileNames
											.toFileName(fName));

									// For a database the cache already knows, a same-named file in
									// files/data is deleted.
									if (file.exists())
									{
										file.delete();
									}
								}

							} else {
								String fName = entry.label.toLowerCase();

								boolean exists = false;
								if (context != null)
								{
									File file = new File(context.getFilesDir().getAbsolutePath()
											+ "/data", DatabaseInstaller.FileNames
											.toFileName(fName));

									if (file.exists())
									{
										exists = true;
									}
								}

								// An unknown name counts as available only if its file exists in
								// files/data. It is then marked with installed code 0 and latest
								// code 2000.
								if (exists)
								{
									entry.available = true;
									entry.installedCode = 0;
									entry.latestCode = 2000;
								}

							}


						}
					}
					tagName = "";
					break;
				case XmlPullParser.TEXT:
					String text = parser.getText().trim();

					if (tagName.equals("TYPE"))
					{
						entry.version = text.trim();
					} else if (tagName.equals("NAME"))
					{
						entry.name = text.trim();
						try
						{
							// Reads the stored last-updated value under the key
							// "<name>_LastUpdated"; a failure leaves totalBytes unchanged.
							entry.totalBytes = FeatureFlags.getLongPref(context, entry.name
									+ "_LastUpdated");
						}
						catch (Exception e)
						{
						}
					} else if (tagName.equals("DISPLAYNAME"))
					{
						entry.label = text.trim();
					} else if (tagName.equals("YEAR"))
					{
						minyear = text.trim();
						// A non-numeric YEAR, VERSION or STATUSCODE throws NumberFormatException.
						// That reaches the outer catch and turns the whole result into -1.
						entry.minCode = Integer.parseInt(minyear);
					} else if (tagName.equals("VERSION"))
					{
						entry.currentCode = Integer.parseInt(text.trim());
					} else if (tagName.equals("MINVERSION"))
					{
						entry.latestVersion = text.trim();
					} else if (tagName.equals("MAXVERSION"))
					{
						entry.maxVersion = text.trim();
					} else if (tagName.equals("OS"))
					{
						entry.installPath = text.trim();
					} else if (tagName.equals("OSMINVERSION"))
					{
						entry.minVersion = text.trim();
					} else if (tagName.equals("OSMAXVERSION"))
					{
						entry.releaseNotes = text.trim();
					} else if (tagName.equals("RECORDID"))
					{
						entry.mirror = text.trim();
					} else if (tagName.equals("LINK"))
					{
						entry.checksum = text.trim();
					} else if (tagName.equals("FILENAME"))
					{

					} else if (tagName.equals("INFO"))
					{
						entry.downloadUrl = text.trim();
					} else if (tagName.equals("STATUS"))
					{

					} else if (tagName.equals("STATUSCODE"))
					{
						// The last STATUSCODE wins; for example, a reply with STATUSCODE 0 still
						// lets fetchUpdates return the list.
						result_status = Integer.parseInt(text.trim());
					} else if (tagName.equals("MESSAGE"))
					{

					} else if (tagName.equals("POPUP_INTERVAL"))
					{
						// popup interval
						if (single == null)
						{
							// Popup settings are stored only for list requests, and unlike YEAR a
							// malformed value is ignored.
							try
							{
								int intInterval = Integer.parseInt(text.trim());
								FeatureFlags.setPopupInterval(context, intInterval);
							}
							catch (NumberFormatException nfe)
							{
								// ignore
							}
						}
					} else if (tagName.equals("POPUP_FREQUENCY"))
					{
						// frequency
						if (single == null)
						{
							try
							{
								int intFreq = Integer.parseInt(text.trim());
								FeatureFlags.setPopupFrequency(context, intFreq);
							}
							catch (NumberFormatException nfe)
							{
								// ignore
							}
						}
					}

					break;
				}
				eventType = parser.next();

			}

		}
		catch (Exception e)
		{
			// Any parse, network or data error reports -1 to fetchUpdates.
			result_status = -1;
		}
		finally
		{
			// Closes the reply stream on every path once it has been taken from the response.
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{

				}
			}
		}

		return result_status;
	}

}
