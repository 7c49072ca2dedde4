/*
 * Supplies the banner-specific pieces that AbstractBannerController calls: the HTML around a
 * base64 image, the bundled JSON banner source, the request keys, key prefixing, cache version and
 * last update time. Bundled banners are read from a raw resource and parsed as "BANNERAD"
 * listings, and every key produced here carries the "R_" prefix.
 */
package app.core;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class BannerAdLoader extends AbstractBannerController {
    /**
     * Passes true and no loading URL to the base controller, while the other constructor passes
     * false with a given URL.
     */
    public BannerAdLoader(Context context) {
        super(context, true, (String)null);
    }

    public BannerAdLoader(Context context, String adLoadingUrl) {
        super(context, false, adLoadingUrl);
    }

    /**
     * Embeds the image as a data URI, so showing it needs no further fetch. For id 7, an empty URL
     * and type image/png, the API 14+ branch gives a body with id="7" followed directly by an img
     * whose src starts with "data:image/png;base64," and which is sized to 100% of width and
     * height.
     */
    @Override
    protected final String buildBannerHtml(int id, String url, String imageType, String imageData) {
        StringBuilder adBlock = new StringBuilder();
        // Newer platforms get a bare body with a fixed dark background and an optional link, and
        // older ones get a full document with a viewport tag, a white background and an
        // always-present link.
        if (Build.VERSION.SDK_INT >= 14) {
            Locale en = Locale.US;
            Object[] args = new Object[5];
            args[0] = id;
            this.context.getResources();
            args[1] = "#212120";
            // Only wrap the image in a link when there is a target URL
            if (url != null && !url.isEmpty()) {
                adBlock.append("<a href=\"").append(url).append("\">");
            }

            String openTag = adBlock.toString();
            args[2] = openTag;
            args[3] = imageType;
            args[4] = imageData;
            // %% prints a literal percent sign, and Locale.US fixes how %d renders the id.
            String html = String.format(en, "<body id=\"%d\" style=\"margin:0;padding:0;background-color:%s\">%s<img src=\"data:%s;base64,%s\" style=\"margin:0;padding:0;width:100%%;height:100%%\" align=\"middle\" alt=\"Red dot\"></a></body>", args);
            return html;
        } else {
            Locale en = Locale.US;
            Object[] args = new Object[4];
            args[0] = Integer.valueOf(id);
            args[1] = url;
            args[2] = imageType;
            args[3] = imageData;
            String html = String.format(en, "<html><head><meta name=\"viewport\" content=\"width=device-width, height=device-height\" /></head><body id=\"%d\" style=\"margin:0;padding:0;background-color:#FFFFFF\"><a href=\"%s\"><img src=\"data:%s;base64,%s\" style=\"margin:0;padding:0\" align=\"middle\" alt=\"Red dot\"/></a></body></html>", args);
            return html;
        }
    }

    /**
     * Reads the bundled raw JSON and hands it to parseBanners.
     */
    @Override
    protected final ArrayList<AdListing> loadBanners() throws JSONException {
        ArrayList<AdListing> banners = this.parseBanners(this.readJson(this.context.getResources().openRawResource(R.raw.bundled_banners)));
        return banners;
    }

    /**
     * Ignores the JSON argument and returns three "R_" keys: the size from string resources, then
     * 0480_0050 and 0064_0320.
     */
    @Override
    protected final ArrayList<String> getRequestKeys(JSONObject obj) {
        ArrayList<String> keys = new ArrayList<>();
        keys.add("R_" + this.context.getResources().getString(R.string.banner_size_key));
        StringBuilder wideKey = new StringBuilder("R_");
        this.context.getResources();
        keys.add(wideKey.append("0480_0050").toString());
        StringBuilder squareKey = new StringBuilder("R_");
        this.context.getResources();
        keys.add(squareKey.append("0064_0320").toString());
        return keys;
    }

    /**
     * Uses the same "R_" prefix as getRequestKeys, and the listing is not consulted.
     */
    @Override
    protected final String formatKey(String key, AdListing listing) {
        return "R_" + key;
    }

    @Override
    final int getCacheVersion() {
        return 1;
    }

    /**
     * Falls back to 1 when no update time has been saved.
     */
    @Override
    protected final long getLastUpdateTime() {
        return AppSession.getPrefs(AppSession.getInstance().context).getLong("LAST_TIME_BANNER_UPDATE", 1L);
    }

    @Override
    protected final ArrayList<AdListing> parseBanners(JSONObject json) throws JSONException {
        new AdListing();
        ArrayList<AdListing> listings = AdListing.parseListings(json, "BANNERAD");
        return listings;
    }

    @Override
    public final AdListing loadAd(Context context, String category, boolean biDirectional, boolean reserved, int displayCount, ArrayList<Integer> intialIds) {
        AdListing ad = super.loadAd(context, category, biDirectional, reserved, displayCount, intialIds);
        return ad;
    }
}
