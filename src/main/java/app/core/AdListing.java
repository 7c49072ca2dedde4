package app.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One ad of the banner index (E7): its id, the link it opens, the categories it is shown for (none
 * means all) and its image files by size key ("R_0320_0050" → file name under the banner folder).
 */
public final class AdListing {
    public int id;
    public String url;
    public ArrayList<String> categories = new ArrayList<>();
    public JSONObject images;

    /**
     * The listings under the given kind ("BANNERAD" for banners, "POPUP" for html popups). A
     * listing without an id throws.
     */
    public static ArrayList<AdListing> parseListings(JSONObject json, String kind) throws JSONException {
        ArrayList<AdListing> listings = new ArrayList<>();
        JSONArray array = json.optJSONArray(kind);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            AdListing listing = new AdListing();
            listing.id = item.getInt("id");
            listing.url = item.optString("url", "");
            listing.images = item.optJSONObject("images");
            JSONArray categories = item.optJSONArray("categories");
            for (int c = 0; categories != null && c < categories.length(); c++) {
                listing.categories.add(categories.getString(c));
            }
            listings.add(listing);
        }
        return listings;
    }
}
