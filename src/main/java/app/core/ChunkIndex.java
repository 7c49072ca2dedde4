package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.IOException;

/**
 * The link types of a location, 0A00.dat: a column file with 0x101 state (0 or 1: the link
 * holds a row of this location, shown in the link colour for 1; other values: it holds a listing
 * id), 0x102 flags (which text of the linked listing a row shows) and 0x201 the name shown above
 * the links of that type (inline text). A record's link slot i pairs row tableD[i] with type
 * tableC[i].
 */
public final class ChunkIndex extends ZipIndexBase {
    IndexEntry[] entries;
    private IndexEntry current;

    ChunkIndex(File file, CString.CaseTable table) throws IOException {
        super(file, table);
        entries = new IndexEntry[recordCount];
        for (int i = 0; i < recordCount; i++) {
            current = new IndexEntry();
            loadRecord(i);
            entries[i] = current;
        }
        current = new IndexEntry();
    }

    @Override
    final void onColumnLoaded(int tag, int offset, int length, byte[] data) throws IOException {
        switch (tag) {
            case 0x101:
                current.state = readVarInt(data, offset, length);
                break;
            case 0x102:
                current.flags = readVarInt(data, offset, length);
                break;
            case 0x201:
                current.name = readString(data, offset, length).toString();
                break;
        }
    }

    /** One link type. */
    public static final class IndexEntry implements Parcelable {
        public static final Creator<IndexEntry> CREATOR = new AuxCreator();
        public int state;
        public int flags;
        public String name;

        IndexEntry() {
        }

        IndexEntry(Parcel in) {
            state = in.readInt();
            flags = in.readInt();
            name = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(state);
            dest.writeInt(this.flags);
            dest.writeString(name);
        }
    }

    /** One link slot of a listing: the linked row (or listing id) and its link type. */
    public static final class IndexRef implements Parcelable {
        public static final Creator<IndexRef> CREATOR = new ItemParcelCreator();
        public int index = -1;
        public IndexEntry entry;

        IndexRef() {
        }

        IndexRef(Parcel in) {
            index = in.readInt();
            entry = in.readParcelable(IndexEntry.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(index);
            dest.writeParcelable(entry, flags);
        }
    }
}
