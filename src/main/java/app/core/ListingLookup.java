package app.core;

import android.content.Context;
import android.net.Uri;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches a listing that no installed database holds from the app's server, by listing id
 * ("LISTING_ID_TYPE_NUM") or by the code of a Google deep link ("LISTING_ID_TYPE_GOOGLE_CODE").
 *
 * GET https://app-backend.example:8812/api/android/listing?id=ID&type=TYPE answers one JSON
 * object: id, type (listing type, 14 = unregistered), database (the location's db name), title,
 * lastName, details, phoneNumber, address, email, website, country (region code) and
 * countryCode (calling code), phones (up to two numbers, digits
 * only) and categories (names). The callback gets the listing, or null when the server has none
 * or cannot be reached; it runs on the main thread.
 */
public final class ListingLookup {

    static final String LOOKUP_URL = "https://app-backend.example:8812/api/android/listing";

    public interface Callback {
        void onContactSelected(ContactHolder contact);
    }

    /** The lookup last started; its call can be cancelled while it is in flight. */
    public Request request;

    public static final class Request {
        public final String id;
        public final String idType;
        public JsonObjectRequest call;

        Request(String id, String idType) {
            this.id = id;
            this.idType = idType;
        }
    }

    public final void lookup(Context context, final Callback callback, String id, String idType) {
        String url = Uri.parse(LOOKUP_URL).buildUpon()
                .appendQueryParameter("id", id)
                .appendQueryParameter("type", idType)
                .build().toString();
        Request lookup = new Request(id, idType);
        lookup.call = new JsonObjectRequest(url, null,
                response -> callback.onContactSelected(parseListing(response)),
                error -> {
                    Logger2.warn("ListingLookup", "Lookup of listing " + lookup.id + " failed: " + error);
                    callback.onContactSelected(null);
                });
        this.request = lookup;
        RequestManager.getInstance(context.getApplicationContext()).requestQueue.add(lookup.call);
    }

    /** Null when the answer holds no listing. */
    static ContactHolder parseListing(JSONObject json) {
        if (json == null || json.optInt("id", -1) <= 0) {
            return null;
        }
        CString.CaseTable table = new CString.CaseTable(null, null);
        ContactHolder contact = new ContactHolder();
        contact.sourceId = json.optInt("id");
        contact.flags = (byte) json.optInt("type", 0);
        contact.name = json.optString("database", "");
        contact.title = new CString(table, json.optString("title", ""));
        contact.lastName = new CString(table, json.optString("lastName", ""));
        contact.details = new CString(table, json.optString("details", ""));
        contact.phoneNumber = new CString(table, json.optString("phoneNumber", ""));
        contact.address = new CString(table, json.optString("address", ""));
        contact.email = new CString(table, json.optString("email", ""));
        contact.website = new CString(table, json.optString("website", ""));
        contact.country = new CString(table, json.optString("country", ""));
        contact.countryCode = json.optInt("countryCode", 0);
        JSONArray phones = json.optJSONArray("phones");
        for (int i = 0; phones != null && i < phones.length() && i < contact.phoneNumbers.length; i++) {
            try {
                contact.phoneNumbers[i] = Long.parseLong(ContactHolder.extractDigits(phones.optString(i)));
            } catch (NumberFormatException e) {
                contact.phoneNumbers[i] = 0L;
            }
        }
        JSONArray categories = json.optJSONArray("categories");
        for (int i = 0; categories != null && i < categories.length(); i++) {
            contact.categoryNames.add(categories.optString(i));
        }
        return contact;
    }
}
