/*
 * Parcelable model of one magazine issue: texts, front and back cover templates, a validity
 * window, page data and several ordered lists of Pair2 entries filled by position-based insert
 * methods. writeToParcel and the Parcel constructor must keep the same field order, and id, flags,
 * timestamp, expiryTime and messageId are not parcelled. Tag names are derived lazily from tagIds
 * against a section's filter options, grouped by filter group, and cached.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class MagazineIssue implements Parcelable {
    public static final Creator<MagazineIssue> CREATOR = new EntryParcelCreator();
    public String title = "";
    public String subtitle = "";
    public String description = "";
    public ArrayList<Pair2> issueLinks = new ArrayList<>();
    public ImageTemplate frontPage;
    public ImageTemplate backPage;
    public int id;
    public ArrayList<Pair2> categories = new ArrayList<>();
    ArrayList<Pair2> sections = new ArrayList<>();
    ArrayList<Pair2> authors = new ArrayList<>();
    ArrayList<Pair2> editors = new ArrayList<>();
    ArrayList<Pair2> credits = new ArrayList<>();
    ArrayList<Integer> tagIds = new ArrayList<>();
    int flags;
    long validFrom;
    long validUntil;
    int pageCount;
    int sortOrder = -1;
    String coverUrl = "";
    private ArrayList<Pair2> keywords = new ArrayList<>();
    /**
     * An empty array means the names have not been computed yet.
     */
    private String[] tagNames = new String[0];
    long timestamp;
    long expiryTime;
    long messageId;

    public MagazineIssue() {}

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Fields are written in the exact order the Parcel constructor reads them, so adding or moving
     * a field requires the same change there.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.frontPage, flags);
        dest.writeParcelable(this.backPage, flags);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.description);
        dest.writeLong(this.validFrom);
        dest.writeLong(this.validUntil);
        dest.writeInt(this.pageCount);
        dest.writeInt(this.sortOrder);
        dest.writeString(this.coverUrl);
        dest.writeTypedList(this.sections);
        dest.writeTypedList(this.issueLinks);
        dest.writeTypedList(this.authors);
        dest.writeTypedList(this.editors);
        dest.writeTypedList(this.categories);
        dest.writeTypedList(this.credits);
        dest.writeTypedList(this.keywords);
        // The cached tag names travel with the parcel, so a restored issue does not recompute
        // them.
        dest.writeStringArray(this.tagNames);
        dest.writeList(this.tagIds);
    }

    /**
     * Reads in writeToParcel's order. Fields that are not parcelled, such as id and flags, stay at
     * zero, and sortOrder takes the parcelled value rather than -1.
     */
    protected MagazineIssue(Parcel in) {
        frontPage = (ImageTemplate) in.readParcelable(ImageTemplate.class.getClassLoader());
        backPage = (ImageTemplate) in.readParcelable(ImageTemplate.class.getClassLoader());
        title = in.readString();
        subtitle = in.readString();
        description = in.readString();
        validFrom = in.readLong();
        validUntil = in.readLong();
        pageCount = in.readInt();
        sortOrder = in.readInt();
        coverUrl = in.readString();
        sections = in.createTypedArrayList(Pair2.CREATOR);
        issueLinks = in.createTypedArrayList(Pair2.CREATOR);
        authors = in.createTypedArrayList(Pair2.CREATOR);
        editors = in.createTypedArrayList(Pair2.CREATOR);
        categories = in.createTypedArrayList(Pair2.CREATOR);
        credits = in.createTypedArrayList(Pair2.CREATOR);
        keywords = in.createTypedArrayList(Pair2.CREATOR);
        tagNames = in.createStringArray();
        tagIds = in.readArrayList(Integer.class.getClassLoader());
    }

    /**
     * && binds tighter than ||, so this is true when now lies strictly inside the window, or
     * whenever validUntil is at most 1000. Example: validUntil 0 is always valid, while validFrom
     * 100 and validUntil 5000 are invalid at any present-day time.
     */
    public final boolean isValid() {
        return this.validFrom < System.currentTimeMillis() && System.currentTimeMillis() < this.validUntil || this.validUntil <= 1000;
    }


    /**
     * Each insert method recreates its list when null, which can happen after reading a parcel
     * that held a null list, then inserts at pos. pos must lie between 0 and the list size, or add
     * throws IndexOutOfBoundsException.
     */
    public final void insertPage(int pos, String sectionName, int pageNumber) {
        if (this.sections == null) {
            this.sections = new ArrayList<>();
        }
        this.sections.add(pos, new Pair2(sectionName, pageNumber));
    }


    /**
     * The id and name pair goes into credits.
     */
    public final void insertTag(int pos, String tagId, String tagName) {
        if (this.credits == null) {
            this.credits = new ArrayList<>();
        }
        this.credits.add(pos, new Pair2(tagId, tagName));
    }


    /**
     * Adds to issueLinks, with the number stripped of its separators.
     */
    public final void insertCategory(int pos, String categoryId, String categoryName) {
        if (this.issueLinks == null) {
            this.issueLinks = new ArrayList<>();
        }
        // stripSeparators drops separators such as spaces and dashes, so "1-2 3" is stored as
        // "123".
        this.issueLinks.add(pos, new Pair2(categoryId, PhoneNumberUtils.stripSeparators(categoryName)));
    }


    public final void insertAuthor(int pos, String authorId, String authorName) {
        if (this.authors == null) {
            this.authors = new ArrayList<>();
        }
        this.authors.add(pos, new Pair2(authorId, PhoneNumberUtils.stripSeparators(authorName)));
    }


    public final void insertEditor(int pos, String editorId, String editorName) {
        if (this.editors == null) {
            this.editors = new ArrayList<>();
        }
        this.editors.add(pos, new Pair2(editorId, editorName));
    }


    public final void insertCredit(int pos, String creditId, String creditName) {
        // The pair goes into categories.
        if (this.categories == null) {
            this.categories = new ArrayList<>();
        }
        this.categories.add(pos, new Pair2(creditId, creditName));
    }


    public final void insertKeyword(int pos, String keywordId, String keywordName) {
        if (this.keywords == null) {
            this.keywords = new ArrayList<>();
        }
        this.keywords.add(pos, new Pair2(keywordId, keywordName));
    }

    /**
     * When tagNames is empty, this fills it in buildTagMap's key order, with one joined label
     * string per group. An issue with no matching tags stays empty and recomputes on every call.
     */
    public final String[] getTagNames(MagazineSection magazineSection) {
        if (this.tagNames.length <= 0) {
            TreeMap<FilterAdapter.FilterGroup, String> tags = buildTagMap(magazineSection);
            this.tagNames = new String[tags.size()];
            int i = 0;
            for (FilterAdapter.FilterGroup key : tags.keySet()) {
                this.tagNames[i] = tags.get(key);
                i++;
            }
        }
        return this.tagNames;
    }

    /**
     * Looks up each tag id in the section's filterOptions and skips ids without an option. Labels
     * are grouped by filter group and joined with ", ", so options (Color, Red) and (Color, Blue)
     * give the single entry Color → "Red, Blue". Key order comes from EntryComparator.
     */
    public final TreeMap<FilterAdapter.FilterGroup, String> buildTagMap(MagazineSection magazineSection) {
        TreeMap<FilterAdapter.FilterGroup, String> tagMap = new TreeMap<>(new EntryComparator(this));
        for (int i = 0; i < this.tagIds.size(); i++) {
            FilterOption filterOption = magazineSection.filterOptions.get(this.tagIds.get(i));
            if (filterOption != null) {
                tagMap.put(filterOption.group, !tagMap.containsKey(filterOption.group) ? filterOption.label : tagMap.get(filterOption.group) + ", " + filterOption.label);
            }
        }
        sortMapByValue(tagMap);
        return tagMap;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static LinkedHashMap sortMapByValue(TreeMap treeMap) {
        List<Map.Entry> entrys = new LinkedList<>(treeMap.entrySet());
        Collections.sort(entrys, new ValueComparator());
        LinkedHashMap linkedHashMap = new LinkedHashMap<>();
        for (Map.Entry entry : entrys) {
            linkedHashMap.put(entry.getKey(), entry.getValue());
        }
        return linkedHashMap;
    }
}
