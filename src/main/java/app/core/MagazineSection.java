/*
 * Holds one magazine section's issues, read from a cached JSON file, and works out which issues
 * pass the current filters, search and focus. load() reads the cache file through readJson and
 * starts an HttpFetchTask on a new thread when there is no usable cache or a refresh is forced.
 * readJson runs parseJson, which rebuilds the filter groups and the items, then re-applies the
 * filters and the saved focus or search. The public lookups also go through readJson, so they
 * share the items list and the one-entry parse cache held in lastKey and lastResult. Only the spec
 * and the view state travel through a Parcel; the items are rebuilt from the file.
 */
package app.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.nortetec.elist.R;
import com.nortetec.elist.magazine.MagazineMainActivity;
import com.nortetec.elist.viewscreen.ViewActivity;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Parcelable form keeps the spec and the view state (binding, order, query, focused id, loaded
 * flag) and no issue data.
 */
public final class MagazineSection implements Parcelable {

    /**
     * Gives the name used in the cache path and the preference key, the type used by the
     * constructor, the url used by load, and the etag that load reads.
     */
    public MagazineSectionSpec spec;

    /**
     * Every issue parsed from the file whose location matched, in file order, before validity
     * dates, filters or search are applied.
     */
    ArrayList<MagazineIssue> items;
    /**
     * The subset of items that passes the validity dates and the visible filter groups, sorted by
     * applyFilters.
     */
    ArrayList<MagazineIssue> filteredItems;
    /**
     * Raw text of the last cache file read; parseJson parses this field, not a parameter.
     */
    String json;
    /**
     * Urls of the "imageUrl" entries with format 1; the first one is the base url for icons and
     * images.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Filter groups that at least one parsed item is tagged with; applyFilters tests only these.
     */
    ArrayList<FilterAdapter.FilterGroup> visibleFilters = new ArrayList<>();
    /**
     * Every filter group in the file, in file order, rebuilt on each parse.
     */
    private ArrayList<FilterAdapter.FilterGroup> allFilters = new ArrayList<>();
    /**
     * Option id to option for all groups, filled with putAll on each parse and never cleared here,
     * so ids from earlier parses stay unless a later parse reuses them.
     */
    HashMap<Integer, FilterOption> filterOptions = new HashMap<>();
    /**
     * Key of the last readJson call, the file path and the device id joined by "|"; a call with
     * the same key returns lastResult without reading the file.
     */
    String lastKey = null;
    private  String lastResult = null;
    File sectionDir;

    /**
     * Null means no search is active; a non-null list holds the search or focus results.
     */
    ArrayList<MagazineIssue> searchMatches;
    ArrayList<Integer> selectedIds, excludedIds;
    private boolean loaded;
    private FilterView.FilterViewHolder selectedBinding;
    public int defaultOrder;
    String searchQuery;
    /**
     * Id of the item that selectItem focused, or -1 when none; parseJson re-selects it after each
     * parse.
     */
    private int focusedItemId;

    /**
     * Starts with empty lists, no search, no focus and not loaded; nothing is read until a lookup
     * or load runs.
     */
    public MagazineSection(Context c, MagazineSectionSpec spec) {
        this.spec = spec;
        items = new ArrayList<>();
        filteredItems = new ArrayList<>();
        searchMatches = null;
        selectedIds = new ArrayList<>();
        excludedIds = new ArrayList<>();
        loaded = false;
        selectedBinding = null;
        defaultOrder = 0;
        searchQuery = null;
        focusedItemId = -1;
        // spec must be non-null, as spec.type is read before any null check. Types other than 1, 2
        // and 3 leave sectionDir null, and then readJson returns null, so the item lookups find
        // nothing. The lookups read the file that load() checks and the download writes.
        switch (this.spec.type) {
            case 1:
                sectionDir = FileCache.cacheFile(c, "/magazine/" +  (this.spec != null ? this.spec.name : "") + ".json");
                break;
            case 2:
                sectionDir = FileCache.cacheFile(c, "/magazine/" +  (this.spec != null ? this.spec.name : "") + ".json");
                break;
            case 3:
                sectionDir = FileCache.cacheFile(c, "/magazine/" +  (this.spec != null ? this.spec.name : "") + ".json");
                break;
        }
    }

    /**
     * Re-reads the section with the location as the device id, so items and filteredItems now hold
     * that location's issues. Lookups that pass a null device id have a different cache key and
     * parse again.
     */
    public final int saveSectionCount(BaseActivity2 a3, String location) {
        readJson(a3, sectionDir, location, false);
        int count = 0;
        for (int c = 0; c < filteredItems.size(); c++) {
            MagazineIssue i = filteredItems.get(c);
            // An item counts only if it has no smart page in the status helper and it reports
            // itself as valid.
            if (!SmartListApp.getStatusHelper().hasSmartPage(i.id) && i.isValid()) ++count;
        }
        // The count is stored under "PREF_SECTION_" plus the spec name in "magazine_prefs"; commit
        // writes synchronously before the count is returned.
        SharedPreferences pref = a3.getSharedPreferences("magazine_prefs", 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("PREF_SECTION_" + spec.name, count);
        edit.commit();
        return count;
    }

    /**
     * Collects every non-negative option id from each item's sections pairs, duplicates included.
     * The list stays empty when the file can't be read.
     */
    public final ArrayList getOptionIds(ViewActivity c) {
        ArrayList ids = new ArrayList<>();
        if (readJson(c, sectionDir, null, false) != null) {
            for (MagazineIssue i : items) {
                if (i != null && i.sections != null) for (Pair2<String, Integer> p : i.sections) {
                    if (p.second >= 0) ids.add(p.second);
                }
            }
        }
        return ids;
    }

    public final MagazineIssue getItem(Context context, int itemId) {
        return getItemById(context, itemId, false);
    }

    /**
     * Linear scan of items after readJson; the first item with the id wins, and null is returned
     * when nothing matches or there is no cache. The flag is passed to readJson as showAlert.
     */
    public final MagazineIssue getItemById(Context context, int id, boolean fromSmartBind) {
        if (readJson(context, sectionDir, null, fromSmartBind) != null) {
            for (MagazineIssue item : items) {
                if (item.id == id) return item;
            }
        }
        return null;
    }

    /**
     * An item is added once for each of its section pairs that has the option id, so one item can
     * appear more than once.
     */
    public final ArrayList getItemsWithOption(ViewActivity context, int optionId) {
        ArrayList items = new ArrayList<>();
        if (readJson(context, sectionDir, null, false) != null) {
            for (MagazineIssue i : this.items) {
                for (Pair2<String, Integer> p : i.sections) if (p.second == optionId) items.add(i);
            }
        }
        return items;
    }

    /**
     * Returns at once when context is null. The cache path is built from the spec name the same
     * way the constructor builds it, so this read and later lookups with a null device id share a
     * cache key.
     */
    public final void load(Context context, BaseActivity2 ui, boolean showLoadDialog, boolean forceCache, UpdateCallback updateCallback) {
        if (context == null) return;
        File f = FileCache.cacheFile(context, "/magazine/" + spec.name + ".json");
        String etag = readJson(context, f, null, showLoadDialog);
        String oldTag = spec.etag;
        // A missing or unreadable file gives a null etag and starts a fetch; a forced refresh
        // fetches even when the file parsed. An unsupported version makes parseJson return "",
        // which is not null, so without forceCache the callback runs instead.
        if (etag == null || forceCache) {
            final ProgressDialog dialog;
            // The spinner only appears with a UI activity and showLoadDialog; it can be cancelled,
            // and the fetch task receives the dialog (or null) along with the callback.
            if (ui != null && showLoadDialog) {
                dialog = new ProgressDialog(ui);
                dialog.setMessage(ui.getString(R.string.loading));
                dialog.setIndeterminate(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setCancelable(true);
                dialog.show();
            } else dialog = null;
            // The current etag, which can be null or "", goes to the fetch task.
            new Thread(new HttpFetchTask(this, spec.url, etag, context, showLoadDialog, ui, dialog, updateCallback)).start();
        } else updateCallback.update();
    }

    // updates internal data with data from cache file
    // if showAlert is true, shows error toast if json file is bad
    // after parsing, reapplies filters and the selected item or search
    // returns etag of the file
    private String readJson(final Context context, File cache, final String deviceId, boolean showAlert) {
        // Example key: a file at /x/magazine/a.json and a null device id give
        // "/x/magazine/a.json|null".
        String etag = null;
        String t = new StringBuilder().append(cache == null ? "null" : cache.getAbsolutePath()).append("|").append(deviceId == null ? "null" : deviceId).toString();
        if (t.equals(lastKey)) return lastResult;
        String tmp = null;
        // Any read failure is swallowed and leaves tmp null, the same as a missing file.
        if (cache != null && cache.exists()) {
            try {
                tmp = HttpRequest2.readStream(new FileInputStream(cache), "UTF-8");
            } catch (Exception e) {/* do nothing */}
        }
        if (tmp != null) {
            json = tmp;
            // lastKey and lastResult ("") are set before parsing, so a nested lookup with this key
            // returns "" at once, which is non-null, and scans the items being built instead of
            // reading the file again. parseJson reaches such a lookup through selectItem and
            // getItemById when the device id is null.
            lastKey = t;
            lastResult = "";
            etag = parseJson(context, deviceId, showAlert);
        }
        // A missing file is stored as a null result too, so later calls with the same key return
        // null without checking the file until lastKey changes.
        lastKey = t;
        lastResult = etag;
        return etag;
    }

    /**
     * Rebuilds allFilters, imageUrls and items from json. It then re-applies filters, focus and
     * search even after a JSON error. Returns the file's eTag, or "" on an unsupported version or
     * an error before the eTag is read.
     */
    final String parseJson(final Context context, final String deviceId, boolean showAlert) {
        String eTag = "";
        try {
            items.clear();
            allFilters.clear();
            imageUrls.clear();
            final JSONObject tmp = new JSONObject(json);
            final JSONObject data = tmp.getJSONObject("data");

            // Only versions 1100 to 1199 are accepted. Any other version leaves items and filters
            // empty and returns before applyFilters runs.
            final long version = data.getInt("version");
            if ((version < 1100) || (version > 1199)) {
                Toast.makeText(context, "Version not supported. Checking for update\u2026", Toast.LENGTH_SHORT).show();
                return "";
            }
            JSONArray arr = data.optJSONArray("imageUrl");
            for (int c = 0; arr != null && c < arr.length(); c++) {
                JSONObject urlObject = arr.getJSONObject(c);
                if (urlObject != null && urlObject.optInt("format") == 1) imageUrls.add(urlObject.optString("url"));
            }
            final String baseUrl = (!imageUrls.isEmpty() ? imageUrls.get(0).trim() : "");
            eTag = data.optString("eTag");
            String sectionName = data.optString("sectionName");
            // A missing or empty sectionName aborts the whole parse through the outer catch.
            if (sectionName.isEmpty()) throw new JSONException("Cannot find section " + spec.name + " in the JSON file");
            JSONArray filters = data.getJSONArray("filters");
            for (int c = 0; c < filters.length(); c++) {
                JSONObject obj = filters.getJSONObject(c);
                final String title = obj.getString("name");
                final int types = obj.getInt("id");
                final String filterType = obj.getString("filterType");
                final int order = obj.getInt("order");
                final String icon = obj.optString("icon", null);
                final JSONObject range = obj.optJSONObject("range");
                // Without a range object the group gets precision 0 and step 1. Example: precision
                // 2 and step 0.5 give a step of 0.50.
                int dp = 0;
                BigDecimal step = new BigDecimal(1);
                if (range != null) {
                    dp = range.optInt("precision", 0);
                    double dl = range.optDouble("step", 1);
                    step = new BigDecimal(dl).setScale(dp, BigDecimal.ROUND_HALF_UP);
                }
                ImageTemplate iconUrl = null;
                if (icon != null && !icon.isEmpty()) {
                    iconUrl = new ImageTemplate(baseUrl, icon);
                }
                final JSONArray children = obj.optJSONArray("children");
                final List options = new ArrayList();
                final HashMap<Integer, FilterOption> optionMap = new HashMap<>();
                // The group is created with the map that children then fill. Range bounds are
                // changed on the group while children are read.
                FilterAdapter.FilterGroup filterGroup = new FilterAdapter.FilterGroup(c, title, iconUrl, types, filterType, order, dp, step, optionMap);
                if (children != null) {
                    for (int d = 0; d < children.length(); d++) {
                        obj = children.getJSONObject(d);
                        final String name = obj.getString("name");
                        final int id = obj.getInt("id");
                        final int order2 = obj.getInt("order");
                        FilterOption option = new FilterOption(d, name, id, order2, filterGroup);
                        options.add(option);
                        if ("range".equals(filterType)) {
                            // Only plain decimal names such as "12" or "-3.5" change the range. A
                            // name larger than absoluteMin replaces it, and currentMax follows it.
                            // A name smaller than absoluteMax replaces it, and currentMin follows
                            // it. Each is rounded half-up to the group's precision.
                            if (name.matches("-?\\d+(\\.\\d+)?")) {
                                if (Double.parseDouble(name) > filterGroup.absoluteMin.doubleValue()) {
                                    filterGroup.absoluteMin = new BigDecimal(Double.parseDouble(name)).setScale(dp, RoundingMode.HALF_UP);
                                    filterGroup.currentMax = filterGroup.absoluteMin;
                                }
                                if (Double.parseDouble(name) < filterGroup.absoluteMax.doubleValue()) {
                                    filterGroup.absoluteMax = new BigDecimal(Double.parseDouble(name)).setScale(dp, RoundingMode.HALF_UP);
                                    filterGroup.currentMin = filterGroup.absoluteMax;
                                }
                            }
                        }
                        optionMap.put(id, option);
                    }
                } else {
                    // A checkbox group without children gets one "Yes" option whose id is the
                    // group's own id, so a tag with the group id selects it.
                    if ("checkbox".equals(filterType)) {
                        FilterOption option = new FilterOption(0, "Yes", types, 0, filterGroup);
                        options.add(option);
                        optionMap.put(types, option);
                    }
                }
                filterGroup.valuesById = optionMap;
                filterOptions.putAll(optionMap);
                allFilters.add(filterGroup);
            }

            JSONArray arr2 = data.getJSONArray("items");
            for (int i = 0; i < arr2.length(); i++) {
                try {
                    JSONObject obj = arr2.getJSONObject(i);
                    JSONArray locations = obj.getJSONArray("locations");
                    JSONObject location = null;
                    boolean match = false;
                    // The first matching entry wins, and location keeps that entry. With no match
                    // the item is skipped. The first condition doesn't depend on the entry, so it
                    // matches the first entry whenever the device id is null and the location code
                    // is null or that value.
                    for (int h = 0; h < locations.length(); h++) {
                        location = locations.getJSONObject(h);
                        String loc = location.getString("location");
                        if (deviceId == null && (MagazineMainActivity.locationCode == null || MagazineMainActivity.locationCode.equalsIgnoreCase("L0000000")) || loc.equalsIgnoreCase(MagazineMainActivity.locationCode) || loc.equalsIgnoreCase("L00000000") || loc.equalsIgnoreCase(deviceId)) {
                            match = true;
                            break;
                        }
                    }
                    if (match) {
                        // The item-level fields are parsed first, with the item's index as the
                        // default order. The matched location entry is then parsed over the same
                        // list, so location values replace item values where given.
                        ArrayList<MagazineIssue> list = parseItems(obj, null, baseUrl, i);
                        list = parseItems(location, list, baseUrl, list.get(0).pageCount);
                        items.addAll(list);
                    }
                } catch (JSONException e) {
                    Logger2.log("JSON", e.toString());
                }
            }
            // Runs after all items are parsed, because visibility depends on the tags the items
            // carry.
            updateVisibleFilters();
        } catch (JSONException e) {
            Logger2.log("JSON", e.toString());
            // The toast and finish only happen when alerts are on and the context is an Activity
            // that isn't already finishing.
            if (showAlert) if ((context instanceof Activity) && !((Activity) context).isFinishing()) {
                Toast.makeText(context, "Unable to access data right now. Check your internet connection and filters and try again.", Toast.LENGTH_LONG).show();
                ((Activity) context).finish();
            }
        }
        // These run after both success and failure, so filteredItems and the search reflect
        // whatever items were parsed. A saved focus takes precedence over a saved query.
        applyFilters(context, null);
        if (focusedItemId >= 0) selectItem(context, focusedItemId);
        else if (!TextUtils.isEmpty(searchQuery)) search(searchQuery);
        return eTag;
    }

    /**
     * A group is visible when at least one item's tagIds contains one of its option ids. Groups
     * keep their allFilters order, and a group with no options is never shown.
     */
    private void updateVisibleFilters() {
        visibleFilters.clear();
        for (FilterAdapter.FilterGroup f : allFilters) {
            boolean found = false;
            for (MagazineIssue i : items) {
                List values = new ArrayList<>(f.valuesById.values());
                Collections.sort(values, new FilterOptionComparator((FilterAdapter.FilterGroup) f));
                for (Object o : values) {
                    if (i.tagIds.contains(((FilterOption) o).id)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    visibleFilters.add(f);
                    break;
                }
            }
        }
    }

    // returns false if invalid item was selected
    public final boolean selectItem(Context ctx, int itemId) {
        boolean ret = true;
        MagazineIssue item = getItemById(ctx, itemId, true);
        if (item != null) {
            MagazineIssue found = getItemById(ctx, itemId, true);
            search(found != null ? found.title : "");
        }
        if (searchMatches == null) searchMatches = new ArrayList<>();
        if (searchMatches.isEmpty() || (searchMatches.size() > 2)) {
            searchQuery = "";
            searchMatches.clear();
            focusedItemId = itemId;
            if (item != null) {
                searchMatches.add(item);
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Searches filteredItems, not all items, so hidden issues never match. An empty key ends the
     * search by setting searchMatches to null. Each search clears the focused item.
     */
    private void search(String key) {
        searchQuery = key;
        focusedItemId = -1;
        if (TextUtils.isEmpty(key)) {
            searchMatches = null;
            return;
        }
        if (searchMatches == null) searchMatches = new ArrayList<>(); else searchMatches.clear();
        for (int c = 0, size = filteredItems.size(); c < size; c++) {
            MagazineIssue item = filteredItems.get(c);
            if (matchesQuery(item.title, key) || matchesQuery(item.description, key)
                    || matchesAny(item.getTagNames(this), key)) {
                searchMatches.add(item);
            }
        }
    }

    private static boolean matchesAny(String[] texts, String key) {
        // returns true if any of the texts matches the search key
        for (String s : texts) {
            if (matchesQuery(s, key)) return true;
        }
        return false;
    }

    /**
     * Matching is case-insensitive and word-prefix based. Example: key "red car" against "Big Red
     * Carpet" gives true, because "red" starts "red" and "car" starts "carpet"; key "red bus"
     * gives false. Word order in the key doesn't matter.
     */
    private static boolean matchesQuery(String text, String key) {
        // returns true if text (concatenation of words separated by space) matches search key
        // every keyword must start a word of the text
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(key)) return false;

        int len = key.length();
        if(len == 0) return true;
        String[] textSplit = text.toLowerCase().split(" ");
        String[] keySplit = key.toLowerCase().split(" ");

        for (int c = 0; c < keySplit.length; c++) {
            boolean found = false;
            for (int d = 0; d < textSplit.length; d++) {
                if(textSplit[d].startsWith(keySplit[c])) {
                    found = true;
                    break;
                }
            }
            if (!found) return false;
        }
        return true;
    }

    /**
     * Rebuilds filteredItems from items, sorts it by the sort radio button, and, when a view is
     * given, points its adapter at the result. Any active search is dropped.
     */
    final void applyFilters(Context context, FilterView adapterContainer) {
        searchMatches = null;
        filteredItems.clear();
        // the result of the last checked filter carries over to the next item
        boolean pass = false;
        for (int c = 0, size = items.size(); c < size; c++) {
            MagazineIssue item = items.get(c);
            // Skips items not yet valid or already expired. A validUntil of 1000 ms or less counts
            // as no end date, so an item with validUntil 0 never expires.
            if ((item.validFrom > System.currentTimeMillis()) || ((item.validUntil < System.currentTimeMillis()) && (item.validUntil > 1000)))
                continue;

            // With no visible groups every valid item passes.
            if (visibleFilters.isEmpty()) pass = true;
            for (FilterBase f:visibleFilters) {
                FilterAdapter.FilterGroup filter = (FilterAdapter.FilterGroup) f;
                // For "multiple" and "single" groups with something selected, the item passes if
                // it has any selected option of the group. The groups are combined so that the
                // item must pass each one, and the loop stops at the first group that fails.
                if (filter.displayType.equals("multiple") || filter.displayType.equals("single")) {
                    if (filter.selectedCount <= 0) {
                        pass = true;
                    } else {
                        pass = false;
                        HashMap<Integer, FilterOption> valuesById = filter.valuesById;
                        Iterator<Integer> iterator = valuesById.keySet().iterator();
                        while(true) {
                            if (iterator.hasNext()) {
                                int key = iterator.next();
                                FilterOption option = valuesById.get(key);
                                if (option != null && option.selected && item.tagIds.contains(key)) {
                                    // this item has a selected filter in this filter group
                                    // continue onto the next filter group
                                    pass = true;
                                    break;
                                }
                            } else break;
                        }
                    }
                } else if (filter.displayType.equals("range")) {
                    // The bounds are compared as object references. When both current bounds are
                    // still the objects set during parsing, the group passes without checking
                    // values. Otherwise the item needs a tagged option whose value lies between
                    // currentMin and currentMax, inclusive.
                    if (filter.absoluteMin != filter.currentMax || filter.absoluteMax != filter.currentMin) {
                        pass = false;
                        HashMap<Integer, FilterOption> valuesById = filter.valuesById;
                        Iterator<Integer> iterator = valuesById.keySet().iterator();
                        while (true) {
                            if (iterator.hasNext()) {
                                int key = iterator.next();
                                FilterOption option = valuesById.get(key);
                                if (option != null && item.tagIds.contains(key) && filter.currentMin.doubleValue() <= Double.parseDouble(option.value) && filter.currentMax.doubleValue() >= Double.parseDouble(option.value)) {
                                    // this filter group passes
                                    pass = true;
                                    break;
                                }
                            } else break;
                        }
                    } else {
                        pass = true;
                    }
                }
                if (!pass) break;
            }
            if (!pass && !visibleFilters.isEmpty()) continue;
            filteredItems.add(item);
        }

        // Contexts that are not an Activity leave the order at 0, and so does a checked button not
        // in this list. The mapping is featured 0, newest 1, soonest 2, price high 3 and price low
        // 4.
        int order = 0;
        RadioGroup radioGroup = null;
        try {
            radioGroup = (RadioGroup) ((Activity) context).findViewById(R.id.sort_radiogroup);
        } catch (ClassCastException e) {
            // ignore
        }
        if (radioGroup != null) {
            switch (radioGroup.getCheckedRadioButtonId()) {
                case R.id.sort_featured:
                    order = 0;
                    break;
                case R.id.sort_newest:
                    order = 1;
                    break;
                case R.id.sort_soonest:
                    order = 2;
                    break;
                case R.id.sort_price_high:
                    order = 3;
                    break;
                case R.id.sort_price_low:
                    order = 4;
                    break;
            }
        }
        Collections.sort(filteredItems, new FilterComparator(this, order));

        if (adapterContainer != null) {
            try {
                ItemListAdapter listAdapter = adapterContainer.adapter;
                // searchMatches was set to null at the start of this method, so the adapter gets
                // filteredItems here.
                listAdapter.items = this.searchMatches == null ? this.filteredItems : this.searchMatches;
                listAdapter.notifyDataSetChanged();
            } catch (ClassCastException e) {
                // ignore
            }
        }
    }

    /**
     * Fills or updates issues from one JSON object, either an item or its matched location entry.
     * A field is only overwritten when the object supplies it, which lets the second pass from the
     * location entry override the item values. With an "images" array, issue c is created or
     * reused for image c. Without one, only the first issue is created or updated.
     */
    private ArrayList<MagazineIssue> parseItems(JSONObject obj, ArrayList<MagazineIssue> itemlist, final String baseUrl, final int defaultSortOrder) throws JSONException {
        if (itemlist == null) itemlist = new ArrayList<>();

        final JSONArray images = obj.optJSONArray("images");
        if (images != null) {
            for (int c = 0; c < images.length(); c++) {
                MagazineIssue item;
                if (itemlist.size() <= c) {
                    item = new MagazineIssue();
                    itemlist.add(item);
                } else {
                    item = itemlist.get(c);
                }
                // The object's own "imageUrl" overrides the section base url for this image.
                item.frontPage = new ImageTemplate(obj.optString("imageUrl", baseUrl), images.optString(c));
                // flags records the 1-based image position; with no images array it is 1.
                item.flags = c + 1;
                if (obj.optInt("id") > 0) item.id = obj.optInt("id");
                // A positive "defaultOrder" wins; otherwise the passed default is used if
                // positive. For the first pass that default is the item's index, so index 0 with
                // no defaultOrder leaves pageCount unchanged.
                if (obj.optInt("defaultOrder", defaultSortOrder) > 0) item.pageCount = obj.optInt("defaultOrder", defaultSortOrder);
                // A present premiumLevel (0 or more) is always copied. When it is absent,
                // sortOrder becomes 1 only while it is still negative, so a level set by the item
                // pass survives a location pass that has none.
                if ((obj.optInt("premiumLevel", -1) < 0 && (item.sortOrder < 0)) || (obj.optInt("premiumLevel", -1) >= 0))
                    item.sortOrder = obj.optInt("premiumLevel", 1);
                // A non-empty premiumFooter replaces coverUrl; an issue with no coverUrl yet gets
                // "", so coverUrl is non-null after the first pass.
                if (!obj.optString("premiumFooter").isEmpty() || (item.coverUrl == null))
                    item.coverUrl = obj.optString("premiumFooter", "");
                if (!obj.optString("icon").isEmpty()) item.backPage = new ImageTemplate(obj.optString("imageUrl", baseUrl), obj.optString("icon"));
                if (!obj.optString("title").isEmpty()) item.title = obj.getString("title");
                if (!obj.optString("html").isEmpty()) item.subtitle = obj.getString("html");
                if (!obj.optString("info").isEmpty()) item.description = obj.getString("info");
                // The dates are taken in seconds and stored in milliseconds; only values above 1
                // count, so dateStart 5 becomes 5000 and a missing date keeps the old value.
                if (obj.optLong("dateStart", 1) > 1) item.validFrom = obj.optLong("dateStart", 1) * 1000;
                if (obj.optLong("dateEnd", 1) > 1) item.validUntil = obj.optLong("dateEnd", 1) * 1000;
                // optString returns "" for a missing key, not null, so expiryTime is set on every
                // pass, to 0 when messageTime is absent.
                if (obj.optString("messageTime") != null) item.expiryTime = obj.optLong("messageTime");
                if (obj.optLong("messageId") > 0) item.messageId = obj.optLong("messageId");
                JSONObject links = obj.optJSONObject("links2");
                // links2 holds typed lists and inserts each entry at its list position. The older
                // links object is only read when links2 is missing; it gives at most one "Default"
                // entry per kind at position 0.
                if (links != null) {
                    if (links.optJSONArray("smartlist") != null) {
                        JSONArray array = links.optJSONArray("smartlist");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject data = array.getJSONObject(i);
                            item.insertPage(i, data.optString("type"), data.optInt("data"));
                        }
                    }
                    if (links.optJSONArray("phone") != null) {
                        JSONArray array = links.optJSONArray("phone");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject data = array.getJSONObject(i);
                            item.insertCategory(i, data.optString("type"), data.optString("data"));
                        }
                    }
                    if (links.optJSONArray("sms") != null) {
                        JSONArray array = links.optJSONArray("sms");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject data = array.getJSONObject(i);
                            item.insertAuthor(i, data.optString("type"), data.optString("data"));
                        }
                    }
                    if (links.optJSONArray("email") != null) {
                        JSONArray array = links.optJSONArray("email");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject data = array.getJSONObject(i);
                            item.insertEditor(i, data.optString("type"), data.optString("data"));
                        }
                    }
                    if (links.optJSONArray("web") != null) {
                        JSONArray array = links.optJSONArray("web");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject data = array.getJSONObject(i);
                            item.insertCredit(i, data.optString("type"), data.optString("data"));
                        }
                    }
                    if (links.optJSONArray("address") != null) {
                        JSONArray array = links.optJSONArray("address");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject data = array.getJSONObject(i);
                            item.insertTag(i, data.optString("type"), data.optString("data"));
                        }
                    }
                    if (links.optJSONArray("coordinate") != null) {
                        JSONArray array = links.optJSONArray("coordinate");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject data = array.getJSONObject(i);
                            item.insertKeyword(i, data.optString("type"), data.optString("data"));
                        }
                    }
                } else {
                    links = obj.optJSONObject("links");
                    if (links != null) {
                        if (links.optInt("smartlist") > 0)
                            item.insertPage(0, "Default", links.optInt("smartlist"));
                        if (!links.optString("phone").isEmpty())
                            item.insertCategory(0, "Default", links.optString("phone"));
                        if (!links.optString("sms").isEmpty())
                            item.insertAuthor(0, "Default", links.optString("sms"));
                        if (!links.optString("email").isEmpty())
                            item.insertEditor(0, "Default", links.optString("email"));
                        if (!links.optString("web").isEmpty())
                            item.insertCredit(0, "Default", links.optString("web"));
                        if (!links.optString("address").isEmpty())
                            item.insertTag(0, "Default", links.optString("address"));
                        if (!links.optString("coordinate").isEmpty())
                            item.insertKeyword(0, "Default", links.optString("coordinate"));
                    }
                }
                // The tag ids are stored sorted. Each tag adds one to the count of the option with
                // that id in the first group that has it. Counts go up on both passes and for each
                // image issue, so one item can add to a count more than once.
                if (obj.optJSONArray("tags") != null) {
                    JSONArray array = obj.getJSONArray("tags");
                    ArrayList tags = new ArrayList(array.length());
                    for (int b = 0; b < array.length(); b++) {
                        final int id = array.getJSONObject(b).getInt("id");
                        tags.add(b, id);
                        for (FilterBase f: allFilters) {
                            FilterAdapter.FilterGroup filt = (FilterAdapter.FilterGroup) f;
                            HashMap<Integer,FilterOption> valuesById = filt.valuesById;
                            if (valuesById.containsKey(id)) {
                                valuesById.get(id).count++;
                                // filter option can belong to only one filter group
                                break;
                            }
                        }
                    }
                    Collections.sort(tags);
                    item.tagIds = tags;
                }
            }
        } else {
            MagazineIssue item;
            if (itemlist.isEmpty()) {
                item = new MagazineIssue();
                itemlist.add(item);
            } else {
                item = itemlist.get(0);
            }
            item.flags = 1;
            if (obj.optInt("id") > 0) item.id = obj.optInt("id");
            if (obj.optInt("defaultOrder", defaultSortOrder) > 0) item.pageCount = obj.optInt("defaultOrder", defaultSortOrder);
            if ((obj.optInt("premiumLevel", -1) < 0 && (item.sortOrder < 0)) || (obj.optInt("premiumLevel", -1) >= 0))
                item.sortOrder = obj.optInt("premiumLevel", 1);
            // The empty statement keeps coverUrl only when the footer is empty and coverUrl is
            // already set; otherwise coverUrl takes the footer or "".
            if (obj.optString("premiumFooter").isEmpty() && (item.coverUrl != null)) ;
            else
                item.coverUrl = obj.optString("premiumFooter", "");
            if (!obj.optString("icon").isEmpty()) item.backPage = new ImageTemplate(obj.optString("imageUrl", baseUrl), obj.optString("icon"));
            if (!obj.optString("title").isEmpty()) item.title = obj.getString("title");
            if (!obj.optString("html").isEmpty()) item.subtitle = obj.getString("html");
            if (!obj.optString("info").isEmpty()) item.description = obj.getString("info");
            if (obj.optLong("dateStart", 1) > 1) item.validFrom = obj.optLong("dateStart", 1) * 1000;
            if (obj.optLong("dateEnd", 1) > 1) item.validUntil = obj.optLong("dateEnd", 1) * 1000;
            JSONObject links = obj.optJSONObject("links2");
            if (links != null) {
                if (links.optJSONArray("smartlist") != null) {
                    JSONArray array = links.optJSONArray("smartlist");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject data = array.getJSONObject(i);
                        item.insertPage(i, data.optString("type"), data.optInt("data"));
                    }
                }
                if (links.optJSONArray("phone") != null) {
                    JSONArray array = links.optJSONArray("phone");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject data = array.getJSONObject(i);
                        item.insertCategory(i, data.optString("type"), data.optString("data"));
                    }
                }
                if (links.optJSONArray("sms") != null) {
                    JSONArray array = links.optJSONArray("sms");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject data = array.getJSONObject(i);
                        item.insertAuthor(i, data.optString("type"), data.optString("data"));
                    }
                }
                if (links.optJSONArray("email") != null) {
                    JSONArray array = links.optJSONArray("email");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject data = array.getJSONObject(i);
                        item.insertEditor(i, data.optString("type"), data.optString("data"));
                    }
                }
                if (links.optJSONArray("web") != null) {
                    JSONArray array = links.optJSONArray("web");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject data = array.getJSONObject(i);
                        item.insertCredit(i, data.optString("type"), data.optString("data"));
                    }
                }
                if (links.optJSONArray("address") != null) {
                    JSONArray array = links.optJSONArray("address");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject data = array.getJSONObject(i);
                        item.insertTag(i, data.optString("type"), data.optString("data"));
                    }
                }
                if (links.optJSONArray("coordinate") != null) {
                    JSONArray array = links.optJSONArray("coordinate");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject data = array.getJSONObject(i);
                        item.insertKeyword(i, data.optString("type"), data.optString("data"));
                    }
                }
            } else {
                links = obj.optJSONObject("links");
                if (links != null) {
                    if (links.optInt("smartlist") > 0)
                        item.insertPage(0, "Default", links.optInt("smartlist"));
                    if (!links.optString("phone").isEmpty())
                        item.insertCategory(0, "Default", links.optString("phone"));
                    if (!links.optString("sms").isEmpty())
                        item.insertAuthor(0, "Default", links.optString("sms"));
                    if (!links.optString("email").isEmpty())
                        item.insertEditor(0, "Default", links.optString("email"));
                    if (!links.optString("web").isEmpty())
                        item.insertCredit(0, "Default", links.optString("web"));
                    if (!links.optString("address").isEmpty())
                        item.insertTag(0, "Default", links.optString("address"));
                    if (!links.optString("coordinate").isEmpty())
                        item.insertKeyword(0, "Default", links.optString("coordinate"));
                }
            }
            if (obj.optJSONArray("tags") != null) {
                JSONArray array = obj.getJSONArray("tags");
                ArrayList tags = new ArrayList(array.length());
                for (int b = 0; b < array.length(); b++) {
                    obj = array.getJSONObject(b);
                    final int id = obj.getInt("id");
                    tags.add(b, id);
                    for (FilterBase f: allFilters) {
                        FilterAdapter.FilterGroup filt = (FilterAdapter.FilterGroup) f;
                        HashMap<Integer,FilterOption> valuesById = filt.valuesById;
                        if (valuesById.containsKey(id)) {
                            valuesById.get(id).count++;
                            // filter option can belong to only one filter group
                            break;
                        }
                    }
                }
                Collections.sort(tags);
                item.tagIds = tags;
            }
        }
        return itemlist;
    }

    /**
     * Returns nothing unless some item has the option in its sections. Otherwise it gives one
     * Triple of front-page url (built from the template at 36 by 48), id and title per matching
     * section pair.
     */
    public final ArrayList getSearchResults(ViewActivity context, int optionId, String template) {
        // return results from all items that have this option
        ArrayList results = new ArrayList<>();
        final ArrayList ids = getOptionIds(context);
        if (ids.contains(optionId)) {
            final ArrayList items = getItemsWithOption(context, optionId);
            for (MagazineIssue i : (ArrayList<MagazineIssue>) items) {
                results.add(new Triple(i.frontPage.buildUrl(template, 36, 48), i.id, i.title));
            }
        }
        return results;
    }

    @Override
    public final String toString() {
        return spec != null ? "Magazine_" + spec.toString() : super.toString();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        spec.writeToParcel(dest, flags);
        dest.writeParcelable(selectedBinding, flags);
        dest.writeInt(defaultOrder);
        dest.writeString(searchQuery);
        dest.writeInt(focusedItemId);
        dest.writeByte((byte) (loaded ? 1 : 0));
    }

    /**
     * The Parcelable creator; the Parcel constructor below reads the fields in the order
     * writeToParcel writes them.
     */
    public static final Creator<MagazineSection> CREATOR = new ParcelableRecordCreator();

    /**
     * Fields are read in the order writeToParcel writes them. Lists start empty here, so load must
     * run before the items are used.
     */
    protected MagazineSection(Parcel in) {
        spec = MagazineSectionSpec.CREATOR.createFromParcel(in);
        items = new ArrayList<>();
        filteredItems = new ArrayList<>();
        selectedIds = new ArrayList<>();
        excludedIds = new ArrayList<>();
        selectedBinding = in.readParcelable(FilterView.FilterViewHolder.class.getClassLoader());
        defaultOrder = in.readInt();
        searchQuery = in.readString();
        focusedItemId = in.readInt();
        loaded = in.readByte() != 0;
    }
}
