/*
 * Loads the magazine header JSON from a local cache file or from the network and splits it into
 * three MagazineSection lists: magazine, classified and notification sections. The constructor
 * parses whatever is cached. refreshHeader re-reads the cache; when there is none, or a refresh is
 * forced, it hands the download to a HeaderDownloader thread, and otherwise it calls the callback
 * at once. parseHeader clears all three lists before filling them from headerJson, so headerJson
 * must be set first. handleNotification looks up items in the notification list.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.nortetec.elist.main.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MagazineHeaderLoader {
    public static MagazineHeaderLoader instance;
    /**
     * Raw header text that parseHeader reads; it is set from the cache file before each parse.
     */
    String headerJson;
    private String headerPath = "/magazine/header.json";
    public final ArrayList<MagazineSection> magazineSections = new ArrayList<>();
    public final ArrayList<MagazineSection> classifiedSections = new ArrayList<>();
    public final ArrayList<MagazineSection> notificationSections = new ArrayList<>();

    public MagazineHeaderLoader(Context context) {
        loadCachedHeader(context);
    }

    public final void refreshHeader(Context context, boolean z, UpdateCallback updateCallback) {
        String str;
        // https on API 21 and later, http below that.
        if (Build.VERSION.SDK_INT >= 21) {
            str = "https:";
        } else {
            str = "http:";
        }
        String str2 = str + "//content.example/magazine/header.json";
        // The TestSmartPagesJSON preference switches to the alternate header file.
        if (context.getSharedPreferences("smartlistOptions", 0).getBoolean("TestSmartPagesJSON", false)) {
            str2 = str + "//content.example/magazine/header2.json";
        }
        // Re-parses the cache, which also refills the section lists. The result is the cached
        // eTag, or null when no cache file could be read.
        String loadCachedHeader = loadCachedHeader(context);
        if (loadCachedHeader == null || z) {
            // A Handler bound to this thread's looper is passed only when one exists, because the
            // no-argument Handler constructor throws on a thread without a looper. The cached eTag
            // is passed to the downloader.
            new Thread(new HeaderDownloader(this, str2, loadCachedHeader, context, Looper.myLooper() == null ? null : new Handler(), updateCallback)).start();
        } else {
            // Reached when a cache exists and no refresh is forced; the callback runs on the
            // calling thread. A cached header with an out-of-range version returns an empty string
            // rather than null, so it also lands here.
            updateCallback.update();
        }
    }

    /**
     * Reads the whole cache file as UTF-8. Any exception while opening or reading leaves the text
     * null, so the method returns null without parsing, and the lists keep their previous
     * contents.
     */
    private String loadCachedHeader(Context context) {
        FileInputStream fileInputStream = null;
        File cacheFile = FileCache.cacheFile(context, this.headerPath);
        String str = null;
        if (cacheFile.exists()) {
            try {
                fileInputStream = new FileInputStream(cacheFile);
                str = HttpRequest2.readStream(fileInputStream, "UTF-8");
                try {
                    fileInputStream.close();
                } catch (IOException unused4) {
                }
            } catch (Exception unused) {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException unused2) {
                    }
                }
            } catch (Throwable th) {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException unused3) {
                    }
                }
                throw th;
            }
        }
        if (str != null) {
            this.headerJson = str;
            return parseHeader(context);
        }
        return null;
    }

    /**
     * Returns the header's eTag. It returns an empty string when eTag is absent, or when the
     * version lies outside 1100 to 1199 inclusive, which also leaves the lists empty. A
     * JSONException, such as a missing data object or version, is logged, and the lists keep
     * whatever was added before it.
     */
    final String parseHeader(Context context) {
        this.magazineSections.clear();
        this.classifiedSections.clear();
        this.notificationSections.clear();
        String optString = "";
        try {
            JSONObject jSONObject = new JSONObject(this.headerJson).getJSONObject("data");
            int version = jSONObject.getInt("version");
            if (version < 1100 || version > 1199) {
                return "";
            }
            optString = jSONObject.optString("eTag");
            JSONArray optJSONArray2 = jSONObject.optJSONArray("magazineSections");
            AppSession instance = AppSession.getInstance();
            // Entries with an empty name are skipped, but each spec still gets its array index, so
            // indexes can have gaps. Each URL gets an adid query appended; for example, "/a"
            // becomes "/a?adid=" plus the id. Magazine sections take the id from AppSession, and
            // the other two lists take it from FeatureFlags. The type codes 1, 2 and 3 match
            // getSections.
            for (int i7 = 0; optJSONArray2 != null && i7 < optJSONArray2.length(); i7++) {
                JSONObject optJSONObject = optJSONArray2.optJSONObject(i7);
                String optString2 = optJSONObject.optString("name");
                String optString3 = optJSONObject.optString("url");
                if (!optString2.isEmpty()) {
                    this.magazineSections.add(new MagazineSection(context, new MagazineSectionSpec(i7, 1, optString2, optString3 + "?adid=" + instance.getUuid())));
                }
            }
            JSONArray optJSONArray3 = jSONObject.optJSONArray("classifiedSections");
            for (int i8 = 0; optJSONArray3 != null && i8 < optJSONArray3.length(); i8++) {
                JSONObject optJSONObject2 = optJSONArray3.optJSONObject(i8);
                String optString4 = optJSONObject2.optString("name");
                String optString5 = optJSONObject2.optString("url");
                if (!optString4.isEmpty()) {
                    this.classifiedSections.add(new MagazineSection(context, new MagazineSectionSpec(i8, 2, optString4, optString5 + "?adid=" + FeatureFlags.getUuid(context))));
                }
            }
            JSONArray optJSONArray4 = jSONObject.optJSONArray("notificationSections");
            for (int i9 = 0; optJSONArray4 != null && i9 < optJSONArray4.length(); i9++) {
                JSONObject optJSONObject3 = optJSONArray4.optJSONObject(i9);
                String optString6 = optJSONObject3.optString("name");
                String optString7 = optJSONObject3.optString("url");
                if (!optString6.isEmpty()) {
                    this.notificationSections.add(new MagazineSection(context, new MagazineSectionSpec(i9, 3, optString6, optString7 + "?adid=" + FeatureFlags.getUuid(context))));
                }
            }
        } catch (JSONException e3) {
            Logger2.error("JSON", e3.toString());
        }
        return optString;
    }

    /**
     * Type 1 returns the magazine list, 3 the notification list, and any other value the
     * classified list. The live lists are returned.
     */
    public final ArrayList<MagazineSection> getSections(int i) {
        if (i == 1) {
            return this.magazineSections;
        } else if (i != 3) {
            return this.classifiedSections;
        } else {
            return this.notificationSections;
        }
    }

    /**
     * Looks for a notification section named str2 that holds an item whose numeric id is str, and
     * returns that item's isValid result. It returns false when the activity is null, nothing
     * matches, or every lookup returns null.
     */
    public final boolean handleNotification(MainActivity mainActivity, String str, String str2) {
        for (MagazineSection magazineSection : getSections(3)) {
            if (mainActivity == null) {
                return false;
            }
            // The pattern also accepts decimals such as "4.5", which parseInt rejects, so those
            // move on to the next section. A value like "-7" parses to -7.
            if (magazineSection.spec.name.equals(str2) && str.matches("-?\\d+(\\.\\d+)?")) {
                int itemId;
                try {
                    itemId = Integer.parseInt(str);
                } catch (NumberFormatException e) {
                    continue;
                }
                MagazineIssue itemById = magazineSection.getItemById(mainActivity, itemId, false);
                if (itemById != null) {
                    return itemById.isValid();
                }
            }
        }
        return false;
    }
}
