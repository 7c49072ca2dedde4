package app.core;

import android.content.Context;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The ads of one kind (banners or html popups) from the banner index that BannerUpdateTask keeps in
 * files/banners (the app's own while none are downloaded), and their rotation: loadAd hands out the
 * next ad in turn, skipping the ones already shown elsewhere. An ad is shown as html holding its
 * image, inlined as base64.
 * <p>
 * The subclasses name some hooks differently (parseBanners/parseItems, getRequestKeys/listKeys,
 * buildBannerHtml/buildHtml); each pair is one hook, and a subclass overrides one of its names.
 */
public abstract class AbstractBannerController {
    /** Event type of a click on an ad. */
    public static final int CLICK = 2;
    /** Event type of an ad closed without a click. */
    public static final int DEFAULT_TYPE = 3;

    protected Context context;
    private ArrayList<AdListing> listings;
    private long loadedUpdateTime;
    private int nextIndex;
    private BannerTrackerQueue tracker;
    private String currentCategory;
    private Callbacks callbacks;

    /**
     * A rebuild on a data change (bundled true) reads the same ads as the others: the downloaded
     * ones, else the app's own.
     */
    protected AbstractBannerController(Context context, boolean bundled, String url) {
        this.context = context;
        reload();
    }

    public static File bannerDir(Context context) {
        return new File(context.getFilesDir(), "banners");
    }

    public static File indexFile(Context context) {
        return new File(bannerDir(context), "infonew.json");
    }

    /**
     * The ads of the downloaded index, or the app's own while nothing has been downloaded.
     */
    private void reload() {
        ArrayList<AdListing> loaded = null;
        try {
            loaded = loadCached();
            if (loaded == null || loaded.isEmpty()) {
                loaded = loadBanners();
            }
        } catch (Exception e) {
            Logger2.error("Ad_Controller", "Failed to read banners: " + e);
        }
        listings = new ArrayList<>();
        if (loaded != null) {
            for (int i = 0; i < loaded.size() && i < getMaxItems(); i++) {
                listings.add(loaded.get(i));
            }
        }
        loadedUpdateTime = getLastUpdateTime();
    }

    private ArrayList<AdListing> loadCached() throws IOException, JSONException {
        File index = indexFile(context);
        if (!index.exists()) {
            return null;
        }
        return parseBanners(readJson(new FileInputStream(index)));
    }

    /** The ads shipped with the app; none unless a subclass has some. */
    protected ArrayList<AdListing> loadBanners() throws JSONException {
        return new ArrayList<>();
    }

    protected final JSONObject readJson(InputStream in) {
        try {
            return new JSONObject(HttpRequest2.readStream(in, "UTF-8"));
        } catch (Exception e) {
            return new JSONObject();
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    protected ArrayList<AdListing> parseBanners(JSONObject json) throws JSONException {
        return parseItems(json);
    }

    protected ArrayList<AdListing> parseItems(JSONObject json) throws JSONException {
        return AdListing.parseListings(json, "BANNERAD");
    }

    /** The image keys this device uses of an ad's images. */
    protected ArrayList<String> getRequestKeys(JSONObject images) {
        return listKeys(images);
    }

    protected ArrayList<String> listKeys(JSONObject images) {
        ArrayList<String> keys = new ArrayList<>();
        Iterator<String> it = images.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        return keys;
    }

    /** The image key of the ad to show at the given size ("0320_0050"). */
    protected abstract String formatKey(String size, AdListing listing);

    protected String buildBannerHtml(int id, String url, String mimeType, String base64Image) {
        return buildHtml(id, url, mimeType, base64Image);
    }

    protected String buildHtml(int id, String url, String mimeType, String base64Image) {
        return null;
    }

    int getCacheVersion() {
        return 1;
    }

    protected abstract long getLastUpdateTime();

    int getMaxItems() {
        return Integer.MAX_VALUE;
    }

    public final int size() {
        return listings.size();
    }

    public final AdListing getItem(int index) {
        return listings.get(index);
    }

    public final AdListing getListing(int index) {
        return getItem(index);
    }

    public int indexOfId(int listingId) {
        for (int i = 0; i < size(); i++) {
            if (getItem(i).id == listingId) {
                return i;
            }
        }
        return -1;
    }

    /** Counts the ads closed without a click, beside the shown and clicked counts. */
    public final TrackerQueue getDismissTracker() {
        return getTracker();
    }

    /**
     * Reports that the ad of this listing was closed without a click.
     */
    public static void recordDismiss(int listingId, int type) {
        if (!AppSession.isInitialized()) return;
        FeatureFlags.sendEventFull(AppSession.getInstance().context, "Banner",
                type == DEFAULT_TYPE ? "Dismissed" : "Event " + type, Integer.toString(listingId), 0L, null, null);
    }

    /** The popup showing an ad of this controller now, or null. */
    public final Callbacks getCallbacks() {
        return callbacks;
    }

    final void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * The location database now open: ads are chosen for it when no category is asked for.
     */
    public final void setSearchText(String dbName) {
        this.currentCategory = dbName;
    }

    /**
     * The image files named by the index for the keys this device uses, for the download.
     */
    final ArrayList<String> imageFiles(JSONObject index) throws JSONException {
        ArrayList<String> names = new ArrayList<>();
        for (AdListing listing : parseBanners(index)) {
            if (listing.images == null) continue;
            for (String key : getRequestKeys(listing.images)) {
                String name = listing.images.optString(key, "");
                if (!name.isEmpty() && !names.contains(name)) names.add(name);
            }
        }
        return names;
    }

    /**
     * The next ad in turn for the category, or without one for the open location (ads without
     * categories are for all), skipping the ids already on screen; null when there is none. The ads are read again after a banner update.
     * The ad is counted as shown.
     */
    public AdListing loadAd(Context context, String category, boolean biDirectional, boolean reserved,
                            int displayCount, ArrayList<Integer> shownIds) {
        if (getLastUpdateTime() != loadedUpdateTime) {
            reload();
        }
        if (category == null) {
            category = currentCategory;
        }
        for (int tried = 0; tried < size(); tried++) {
            AdListing ad = getItem(nextIndex % size());
            nextIndex = (nextIndex + 1) % size();
            boolean forCategory = category == null || ad.categories.isEmpty() || ad.categories.contains(category);
            if (forCategory && (shownIds == null || !shownIds.contains(ad.id))) {
                getTracker().track(ad, 1);
                return ad;
            }
        }
        return null;
    }

    /**
     * The html showing the ad's image for the given size, or null when its image file is missing.
     */
    public final String getAdHtml(AdListing ad, String size) {
        String key = formatKey(size, ad);
        if (ad.images == null || key == null) return null;
        String name = ad.images.optString(key, "");
        File file = new File(bannerDir(context), name);
        if (name.isEmpty() || !file.exists()) return null;
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
            in.close();
            String extension = MimeTypeMap.getFileExtensionFromUrl(name);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            return buildBannerHtml(ad.id, ad.url, mimeType != null ? mimeType : "image/png",
                    Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        } catch (IOException e) {
            return null;
        }
    }

    /** The shown and clicked counts of the ads, kept in adclient_tracker.db. */
    public final TrackerQueue getTracker() {
        if (tracker == null) {
            tracker = new BannerTrackerQueue();
            tracker.open(context);
        }
        return tracker;
    }

    /**
     * Reports a click (or another event type) on an ad to the app's analytics.
     */
    public static void recordClick(AdListing ad, int type) {
        if (ad == null || !AppSession.isInitialized()) return;
        FeatureFlags.sendEventFull(AppSession.getInstance().context, "Banner",
                type == CLICK ? "Clicked" : "Event " + type, Integer.toString(ad.id), 0L, null, null);
    }
}
