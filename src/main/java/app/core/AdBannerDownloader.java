/*
 * Builds the request for banner information and downloads banner files into a directory.
 * downloadBanners reads the category list from the session options. It returns null when that list
 * contains "None"; otherwise it sends the fields from buildBannerValues (device, app, locale,
 * registration code and optional location) through an etag-aware fetch. downloadMissingBanners
 * takes each name off the caller's list, restores it from the "unused" subfolder or downloads it
 * through a temp file in "tmp" with up to three attempts, and stops early after repeated failures.
 * isInDirectory rejects names that resolve outside the target directory.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public final class AdBannerDownloader {
    private String unusedFolder = "unused";

    /**
     * Returns the fetched text, or null when the categories contain "None" or when any exception
     * is thrown while building or sending the request.
     */
    static String downloadBanners(Context context, String etag) {
        final String url = AppSession.getClientUrl() + "/banners/infonew.json";
        String result = null;
        try {
            ArrayList arrayList = (ArrayList) AppSession.getInstance().getOptions(true).getValue("CATEGORY_ARRAY");
            // A missing option becomes a one-element list holding an empty string, so the
            // categories field is still sent, joined to "".
            if (arrayList == null) {
                arrayList = new ArrayList();
                arrayList.add("");
            } else if (arrayList.contains("None")) {
                return null;
            }
            result = HttpRequest.fetchWithEtag(url, buildBannerValues(context, arrayList), etag);
        } catch (Exception e) {
            // a failed request leaves the result null
        }
        return result;
    }

    /**
     * Location lookup is best effort, so the location fields may be missing. All other fields are
     * always present, and appVersion is the only one stored as an Integer.
     */
    private static ContentValues buildBannerValues(Context context, ArrayList<String> arrayList) {
        LocationFinder locationFinder = new LocationFinder(context);
        Location location = null;
        try {
            // Any exception leaves location null, and the four location fields are then left out.
            location = locationFinder.getBestLocation();
        } catch (Exception unused) {
        }
        AppSession instance = AppSession.getInstance();
        ContentValues contentValues = new ContentValues(10);
        contentValues.put("deviceUuid", instance.getUuid());
        contentValues.put("advertiserId", instance.advertisingId);
        // isQnx is checked before isAmazon, so a session with both flags reports "android-bb".
        contentValues.put("os", instance.isQnx ? "android-bb" : instance.isAmazon ? "android-kindle" : "android");
        contentValues.put("osVersion", Integer.toString(Build.VERSION.SDK_INT));
        contentValues.put("appName", instance.packageName);
        contentValues.put("appVersion", Integer.valueOf(instance.versionCode));
        contentValues.put("adclientVersion", Integer.toString(AppSession.getApiVersion()));
        contentValues.put("languageCode", Locale.getDefault().getLanguage());
        contentValues.put("bannerVersion", Integer.toString(3000));
        SharedPreferences sharedPreferences = instance.context.getSharedPreferences("adclient", 0);
        // Reads the "adclient" preferences file and sends an empty code when DEFAULT_TOKEN has
        // never been stored.
        contentValues.put("registrationCode", sharedPreferences.getString("DEFAULT_TOKEN", ""));
        String categories = "";
        // Joins the entries with "|": for example, ["news","sport"] gives "news|sport". A
        // separator is added only once the text is non-empty, so a leading empty entry adds none.
        if (arrayList != null) {
            for (String category : arrayList) {
                if (categories.length() > 0) {
                    categories = categories + "|";
                }
                categories = categories + category;
            }
        }
        contentValues.put("categories", categories);
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            long time = location.getTime();
            // Coordinates are sent as rounded microdegrees: a latitude of 52.520008 becomes
            // 52520008, which stays within int range for any valid coordinate.
            String latitudeText = Integer.toString((int) Math.round(latitude * 1000000.0d));
            String longitudeText = Integer.toString((int) Math.round(longitude * 1000000.0d));
            // The fix time is converted from milliseconds to whole seconds by truncation, and the
            // accuracy in metres is rounded.
            String dateText = Long.toString(time / 1000);
            String accuracyText = Long.toString(Math.round(location.getAccuracy()));
            contentValues.put("locationDate", dateText);
            contentValues.put("locationAccuracy", accuracyText);
            contentValues.put("latitude", latitudeText);
            contentValues.put("longitude", longitudeText);
        }
        contentValues.put("nothing", "0");
        return contentValues;
    }

    /**
     * Returns false when the categories contain "None" or when the run aborts, and true once every
     * name has been handled. Each name is removed from the caller's list as it is taken, so after
     * an abort the list holds only the names not yet reached.
     */
    static boolean downloadMissingBanners(String baseUrl, ArrayList<String> names, File dir, ArrayList<String> categories) {
        if (categories.contains("None")) {
            return false;
        }
        // banners tried since the last successful download
        int failures = 0;
        // Every name taken raises failures, including names already present, invalid or restored;
        // only a successful download resets it.
        boolean aborted = false;
        Iterator<String> it = names.iterator();
        File tmpDir = new File(dir, "tmp");
        // The mkdir result is ignored, so an existing tmp directory is simply reused for temp
        // files.
        tmpDir.mkdir();
        File unusedDir = new File(dir, "unused");
        while (it.hasNext() && !aborted) {
            failures++;
            String name = it.next();
            // The name is removed before it is processed, so invalid names and names whose
            // downloads failed are also dropped from the list.
            it.remove();
            File bannerFile = new File(dir, name);
            // Rejects names such as "../x" whose canonical path leaves dir. These are skipped
            // without any request.
            if (!isInDirectory(dir, bannerFile)) {
                Logger2.error("AdClientInfoDownloader", "Invalid banner name: " + name);
                continue;
            }
            // Existing banner files are left as they are and cost no request.
            if (!bannerFile.exists()) {
                // reuse a previously retired banner when one is available
                File unusedFile = new File(unusedDir, name);
                if (unusedFile.exists()) {
                    // The renameTo result is ignored; success is judged by whether the target now
                    // exists, and otherwise the banner is downloaded.
                    unusedFile.renameTo(bannerFile);
                    if (bannerFile.exists()) {
                        continue;
                    }
                }
                String bannerUrl = baseUrl + name;
                int attempt = 0;
                // Each continue inside this loop starts the next of at most three attempts; only a
                // successful write reaches the break.
                while (attempt < 3) {
                    attempt++;
                    HttpRequest httpRequest = new HttpRequest(bannerUrl);
                    try {
                        File tempFile = null;
                        try {
                            httpRequest.timeout = 10;
                            int status = httpRequest.execute();
                            if (status != 200) {
                                // A 400 status sets attempt to 3, so that URL is not retried. Any
                                // other non-200 status is tried again.
                                if (status == 400) {
                                    attempt = 3;
                                }
                                Logger2.error("AdClientInfoDownloader", "Error " + status + " while retrieving banner: " + bannerUrl);
                                continue;
                            }
                            InputStream inputStream = httpRequest.inputStream;
                            if (inputStream == null) {
                                continue;
                            }
                            // The body is written to a temp file first, so an interrupted download
                            // never replaces the banner file.
                            tempFile = File.createTempFile("bnr_", null, tmpDir);
                            FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                            try {
                                byte[] buffer = new byte[1024];
                                int read;
                                while ((read = inputStream.read(buffer)) != -1) {
                                    fileOutputStream.write(buffer, 0, read);
                                }
                                fileOutputStream.flush();
                            } finally {
                                fileOutputStream.close();
                            }
                            // An empty body counts as a failed attempt, and its temp file is
                            // removed.
                            if (tempFile.length() == 0) {
                                tempFile.delete();
                                continue;
                            }
                            // Clears whatever is at the target path before the finished temp file
                            // is moved in.
                            bannerFile.delete();
                            tempFile.renameTo(bannerFile);
                        } catch (Exception e) {
                            // Removes a partly written temp file before the next attempt.
                            if (tempFile != null && tempFile.exists()) {
                                tempFile.delete();
                            }
                            Logger2.error("AdClientInfoDownloader", "Error while retrieving banner " + e.toString());
                            continue;
                        }
                        // Reached only after a banner is written, so the counter restarts from
                        // zero.
                        failures = 0;
                    } finally {
                        // Runs on every attempt, including the ones that end in continue.
                        httpRequest.disconnect();
                    }
                    break;
                }
                // For example, if the first four names already exist and the fifth fails all three
                // attempts, failures reaches 5 and the loop stops, leaving the remaining names in
                // the list.
                if (failures >= 5) {
                    aborted = true;
                    Logger2.warn("AdClientInfoDownloader", "Error downloading banners from server. Check internet connection.");
                }
            }
        }
        return !aborted;
    }

    /**
     * The separator is appended so that a sibling such as "/x/banners2/a" does not pass as inside
     * "/x/banners". An IOException counts as outside.
     */
    private static boolean isInDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
