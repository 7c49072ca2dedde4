/*
 * Builds HTML image banners for an AbstractBannerController. It parses "POPUP" listings from JSON
 * and picks, for each listing, the image key that best fits a requested size. The chosen image is
 * wrapped as a base64 data URI inside a link to its redirect URL. It keeps at most two items and
 * reads its last update time from the session's "adclient" preferences, so AppSession must exist
 * first.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class HtmlBannerController extends AbstractBannerController {
	public HtmlBannerController(Context context, String zone) {
		super(context, false, zone);
	}

	public HtmlBannerController(Context context) {
		super(context, true, null);
	}

	@Override
	protected final String buildHtml(int listingId, String redirectUrl, String mimeType, String b64image) {
		return String.format(Locale.US, "<html>" +
				"<head>" +
				"<meta name=\"viewport\" content=\"width=100%%, height=100%%\" />" +
				"</head><body id=\"%d\" style=\"margin:0;padding:0;background-color:#FFFFFF\">" +
				"<center><a href=\"%s\">" +
				"<img src=\"data:%s;base64,%s\" style=\"margin:0;padding:0;height:auto;width:100%%\" " +
				"align=\"middle\" alt=\"Red dot\"/></a>" +
				"</center></body></html>", listingId, attr(redirectUrl), attr(mimeType), attr(b64image));
	}

	private static String attr(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	@Override
	protected final ArrayList<AdListing> parseItems(JSONObject jsonObject)
			throws JSONException {
		new AdListing();
		return AdListing.parseListings(jsonObject, "POPUP");
	}

	@Override
	protected final ArrayList<String> listKeys(JSONObject jsonObject) {
		Iterator<String> keys = jsonObject.keys();
		ArrayList<String> images = new ArrayList<String>();
		while (keys.hasNext()) {
			images.add(keys.next());
		}
		return images;
	}

	// Picks the image key whose aspect ratio, then width, is closest to the requested "width_height".
	@Override
	protected final String formatKey(String width_height, AdListing listing) {
		double width_height_value, osh, height;
		int width, osw, selected_osw = -1;
		double selected_oss = -1;
		String tempKey = null, returnKey = null;
		int separator = width_height.indexOf("_");
		// Example: "320_50" gives requested width 320 and ratio 6.4.
		int requestedWidth = Integer.parseInt(width_height.substring(0, separator));
		double requestedRatio = (double) requestedWidth / Double.parseDouble(width_height.substring(separator + 1));
		JSONObject images = listing.images;
		if ((images != null) && (images.length() > 0)) {
			Iterator<String> keys = images.keys();
			while (keys.hasNext()) {
				// Drops the first two characters, so "R_640_100" is read as width 640 and height
				// 100; returned keys always carry "R_".
				tempKey = keys.next().substring(2);

				int j = tempKey.indexOf("_");
				width = Integer.parseInt(tempKey.substring(0, j));
				height = Double.parseDouble(tempKey.substring(j+1));

				width_height_value = ((double) width / height);
				osh = Math.abs(requestedRatio - width_height_value);
				osw = Math.abs(requestedWidth - width);
				
				// -1 marks that no key has been chosen yet, and ties on both ratio and width keep
				// the earlier key. Example for "320_50": "R_640_100" and "R_320_50" both have
				// ratio 6.4, so width gaps 320 and 0 decide and "R_320_50" wins. With no images,
				// null is returned.
				if (selected_oss != -1) {
					if ((osh < selected_oss)
						|| ((selected_oss == osh) && (osw < selected_osw))) {
						selected_oss = osh;
						selected_osw = osw;
						returnKey = "R_" + tempKey;
					}
				} else {
					selected_oss = osh;
					selected_osw = osw;
					returnKey = "R_" + tempKey;
				}
			}
		}
		return returnKey;
	}

	@Override
	public final int indexOfId(int listingId) {
		// Linear search; returns -1 when no item has that id.
		for (int i = 0; i < size(); i++) {
			if (this.getItem(i).id == listingId) {
				return i;
			}
		}
		return -1;
	}

	@Override
	final int getMaxItems() {
		return 2;
	}

	@Override
	protected final long getLastUpdateTime(){

		// Defaults to 1 when no banner update time was ever stored.
		return AppSession.getInstance().context.getSharedPreferences("adclient", Context.MODE_PRIVATE)
				.getLong("LAST_TIME_BANNER_UPDATE", 1L);
	}
}
