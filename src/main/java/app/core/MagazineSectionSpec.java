package app.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One section listed in the magazine header: its position in its list, its kind (1 magazine,
 * 2 classifieds, 3 notifications), its name and the url of its JSON, and the etag of the copy last
 * downloaded.
 */
public final class MagazineSectionSpec implements Parcelable {
    public static final Parcelable.Creator<MagazineSectionSpec> CREATOR = new MagazineSectionSpecCreator();

    public int index;
    public int type;
    public String name;
    public String url;
    public String etag;

    public MagazineSectionSpec(int index, int type, String name, String url) {
        this.index = index;
        this.type = type;
        this.name = name;
        this.url = url;
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    MagazineSectionSpec(Parcel parcel) {
        this.index = parcel.readInt();
        this.type = parcel.readInt();
        this.name = parcel.readString();
        this.url = parcel.readString();
        this.etag = parcel.readString();
    }

    /**
     * The name events and trackers use for a kind of section; the same as sectionTypeName.
     */
    public static String fromType(int type) {
        return sectionTypeName(type);
    }

    /**
     * 1 "Magazine", 2 "Classifieds", 3 "Notifications"; any other kind gives "".
     */
    public static String sectionTypeName(int type) {
        switch (type) {
            case 1:
                return "Magazine";
            case 2:
                return "Classifieds";
            case 3:
                return "Notifications";
            default:
                return "";
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.url);
        dest.writeString(this.etag);
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
