/*
 * Paging and search parameters for a listing request, turned into JSON in two forms.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

public final class SearchQuery
{
	public int listing;
	public int page;
	public String search;

	/**
	 * Leaves search null.
	 */
	public SearchQuery(int page, int listing)
	{
		this.page = page;
		this.listing = listing;
	}

	public SearchQuery(int page, int listing, String search)
	{
		this.page = page;
		this.listing = listing;
		this.search = search;
	}

	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		// A JSONException is swallowed, and whatever was put before it is returned.
		try
		{
			json.put("listing", this.listing);
			// With a null search, org.json's put removes the key, so the object then holds only
			// listing.
			json.put("search", this.search);
		} catch (JSONException ex) {}
		return json;
	}

	public final JSONObject toListingJson()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("listing", this.listing);
		} catch (JSONException ex) {}
		return json;
	}
}
