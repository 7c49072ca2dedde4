/*
 * Reads every record of the underlying file at construction and groups them by id in a TreeMap, so
 * groups iterate in ascending id order. Each loadRecord call delivers columns through
 * onColumnLoaded, which sets the current id, width, height and value fields. The constructor reads
 * those fields right after the call, so a record without a column keeps the previous record's
 * value.
 */
package app.core;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

public final class IndexTable extends ZipIndexBase {
    private int currentHeight;
    /**
     * Groups keyed by record id, filled only in the constructor.
     */
    TreeMap<Integer, Group> groups;
    private int currentId;
    private int currentWidth;
    private int keyTag;
    private CString currentValue;
    private int currentKey;
    private int valueTag;
    private int widthTag;
    private int heightTag;

    public IndexTable(File file, CString.CaseTable caseTable) throws IOException {
        super(file, caseTable);
        this.keyTag = 257;
        this.widthTag = 769;
        this.heightTag = 770;
        this.valueTag = 1537;
        int recordCount = this.getRecordCount();
        this.groups = new TreeMap<>();
        int index = 0;
        while(index < recordCount) {
            this.loadRecord(index);
            Group group = this.groups.get(Integer.valueOf(this.currentId));
            if(group == null) {
                group = new Group();
                this.groups.put(Integer.valueOf(this.currentId), group);
            }

            // A record sized 320x50 sets first and one sized 480x50 sets second; a later record
            // with the same id and size overwrites it.
            if((this.currentWidth == 320) && (this.currentHeight == 50)) {
                group.first = this.currentValue.asString();
            }
            else if((this.currentWidth == 480) && (this.currentHeight == 50)) {
                group.second = this.currentValue.asString();
            }

            // Every record, including the two sized ones, is also kept in the group's list with
            // its size and text.
            Record record = new Record();
            record.height = this.currentHeight;
            record.width = this.currentWidth;
            record.text = this.currentValue.toString();
            group.records.add(record);
            ++index;
        }
    }

    @Override
    final void onColumnLoaded(int tag, int offset, int length, byte[] data) throws IOException {
        switch(tag) {
            case 257: {
                this.currentId = this.readVarInt(data, offset, length);
                return;
            }
            case 769: {
                this.currentWidth = this.readVarInt(data, offset, length);
                return;
            }
            case 770: {
                this.currentHeight = this.readVarInt(data, offset, length);
                return;
            }
            case 1537: {
                this.currentValue = this.readValue(data, offset, length);
                return;
            }
        }
    }

    @Override
    final void onColumnIndexed(int tag, int key) {
        switch(tag) {
            case 257: {
                this.currentKey = key;
                return;
            }
        }
    }

    /**
     * first and second stay null until a record of the matching size is loaded.
     */
    public static final class Group {
        public ArrayList<Record> records;
        public String first;
        public String second;

        public Group() {
            super();
            this.records = new ArrayList<>();
        }
    }

    public static final class Record {
        public String text;
        public int width;
        public int height;

        public Record() {
            super();
        }
    }

}
