/*
 * Settings record that writes and reads a fixed sequence through Externalizable. The sequence is:
 * seventeen optional SavedValue slots; a label, a version and a display name; five optional
 * strings; an enabled flag; two count-prefixed SavedEntry lists; and three flags with an optional
 * alias among them. readExternal consumes exactly what writeExternal produces, in the same order.
 * Any field added, removed or moved must change both methods alike, or every later field is
 * misread. Each optional part is guarded by a presence boolean written just before it.
 */
package app.core;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

public final class SavedSettings implements Externalizable
{
	/**
	 * Slots value1 to value17 each pair with a hasValueN flag, and writeExternal writes a slot's
	 * data only when its flag is true. A true flag with a null slot therefore fails with
	 * NullPointerException. Inside this class these flags become true only in readExternal.
	 */
	private SavedValue value16;
	private SavedValue value17;
	private boolean hasAlias;
	private boolean hasValue15;
	private boolean hasValue16;
	private boolean hasValue17;
	SavedValue value1;
	SavedValue value2;
	SavedValue value3;
	SavedValue value4;
	SavedValue value5;
	SavedValue value6;
	SavedValue value7;
	SavedValue value8;
	SavedValue value9;
	SavedValue value10;
	private SavedValue value11;
	SavedValue value12;
	private SavedValue value13;
	private SavedValue value14;
	private SavedValue value15;
	private boolean hasValue1;
	private boolean hasValue2;
	private boolean hasValue3;
	private boolean hasValue4;
	private boolean hasValue5;
	private boolean hasValue6;
	private boolean hasValue7;
	private boolean hasValue8;
	private boolean hasValue9;
	private boolean hasValue10;
	private boolean hasValue11;
	private boolean hasValue12;
	private boolean hasValue13;
	private boolean hasValue14;
	/**
	 * enabled is written every time. hasEnabled, like hasLabel, hasVersion, hasDisplayName,
	 * hasFlagOne, hasFlagTwo and hasFlagThree, is never written. It only records that readExternal
	 * filled the matching field.
	 */
	private boolean enabled;
	private boolean hasEnabled;
	/**
	 * label and displayName are written with writeUTF and no presence flag, so they must never be
	 * null; the constructor starts them as empty strings.
	 */
	private String label;
	int version;
	private boolean hasVersion;
	String displayName;
	private boolean hasFlagOne;
	private boolean flagTwo;
	private boolean hasFlagTwo;
	private boolean flagThree;
	private boolean hasFlagThree;
	/**
	 * These are raw lists. writeExternal casts every element to SavedEntry, so any other element
	 * type fails with ClassCastException during write.
	 */
	ArrayList primaryEntries;
	ArrayList secondaryEntries;
	String region;
	String email;
	/**
	 * The presence flags for extraText, notes, email, token, region and alias decide whether the
	 * string follows on the stream. hasEmail and hasToken are package-visible, so other classes in
	 * app.core can set them before a write.
	 */
	private boolean hasExtraText;
	boolean hasEmail;
	boolean hasDisplayName;
	private String extraText;

	boolean hasToken;
	private boolean flagOne;
	private boolean hasRegion;
	private String alias;
	private String notes;
	private boolean hasNotes;
	private boolean hasLabel;
	String token;
	/**
	 * Externalizable needs this public no-argument constructor, because deserialization creates
	 * the object here and then calls readExternal. Defaults are empty strings, version 0, false
	 * flags, null slots and empty lists.
	 */
	public SavedSettings()
	{
		this.value1 = null;
		this.value2 = null;
		this.value3 = null;
		this.value4 = null;
		this.value5 = null;
		this.value6 = null;
		this.value7 = null;
		this.value8 = null;
		this.value9 = null;
		this.value10 = null;
		this.value11 = null;
		this.value12 = null;
		this.value13 = null;
		this.value14 = null;
		this.value15 = null;
		this.value16 = null;
		this.value17 = null;
		this.label = "";
		this.version = 0;
		this.displayName = "";
		this.extraText = "";
		this.notes = "";
		this.email = "";
		this.token = "";
		this.region = "";
		this.enabled = false;
		this.primaryEntries = new ArrayList();
		this.secondaryEntries = new ArrayList();
		this.flagOne = false;
		this.alias = "";
		this.flagTwo = false;
		this.flagThree = false;
	}
	/**
	 * On a fresh instance every flag is false and the lists and strings are empty, giving 43 bytes
	 * of primitive data. These are 17 slot flags, 2 for the empty label, 4 for version, 2 for the
	 * empty displayName, 5 string flags, 1 for enabled, 4 and 4 for the list counts, and 4
	 * trailing booleans.
	 */
	@Override
	public final void writeExternal(ObjectOutput out) throws IOException {
        // Each slot is a presence boolean followed, only when true, by the SavedValue's own
        // externalized data.
        out.writeBoolean(this.hasValue1);
        if (this.hasValue1) {
            this.value1.writeExternal(out);
        } // end if
        out.writeBoolean(this.hasValue2);
        if (this.hasValue2) {
            this.value2.writeExternal(out);
        } // end if
        out.writeBoolean(this.hasValue3);
        if (this.hasValue3) {
            this.value3.writeExternal(out);
        } // end if
        out.writeBoolean(this.hasValue4);
        if (this.hasValue4) {
            this.value4.writeExternal(out);
        } // end if
        out.writeBoolean(this.hasValue5);
        if (this.hasValue5) {
            this.value5.writeExternal(out);
        } // end if
        out.writeBoolean(this.hasValue6);
        if (this.hasValue6) {
            this.value6.writeExternal(out);
        } // end if
        out.writeBoolean(this.hasValue7);
        if (this.hasValue7) {
            this.value7.writeExternal(out);
        } // end if
        out.writeBoolean(this.hasValue8);
        if (this.hasValue8) {
            this.value8.writeExternal(out);
        } // end if
        out.writeBoolean(this.hasValue9);
        if (this.hasValue9) {
            this.value9.writeExternal(out);
        } // end if
        out.writeBoolean(this.hasValue10);
        if (this.hasValue10) {
            this.value10.writeExternal(out);
        } // end if
        out.writeBoolean(this.hasValue11);
        if (this.hasValue11) {
            this.value11.writeExternal(out);
        } // end if
        out.writeBoolean(this.hasValue12);
        if (this.hasValue12) {
            this.value12.writeExternal(out);
        } // end if
        out.writeBoolean(this.hasValue13);
        if (this.hasValue13) {
            this.value13.writeExternal(out);
        } // end if
        out.writeBoolean(this.hasValue14);
        if (this.hasValue14) {
            this.value14.writeExternal(out);
        } // end if
        out.writeBoolean(this.hasValue15);
        if (this.hasValue15) {
            this.value15.writeExternal(out);
        } // end if
        out.writeBoolean(this.hasValue16);
        if (this.hasValue16) {
            this.value16.writeExternal(out);
        } // end if
        out.writeBoolean(this.hasValue17);
        if (this.hasValue17) {
            this.value17.writeExternal(out);
        } // end if
        // label, version and displayName are always written, with no presence boolean ahead of
        // them.
        out.writeUTF(this.label);
        out.writeInt(this.version);
        out.writeUTF(this.displayName);
        // writeUTF prefixes each string with a two-byte length and fails with
        // UTFDataFormatException when its modified UTF-8 form exceeds 65535 bytes.
        out.writeBoolean(this.hasExtraText);
        if (this.hasExtraText) {
            out.writeUTF(this.extraText);
        } // end if
        out.writeBoolean(this.hasNotes);
        if (this.hasNotes) {
            out.writeUTF(this.notes);
        } // end if
        out.writeBoolean(this.hasEmail);
        if (this.hasEmail) {
            out.writeUTF(this.email);
        } // end if
        out.writeBoolean(this.hasToken);
        if (this.hasToken) {
            out.writeUTF(this.token);
        } // end if
        out.writeBoolean(this.hasRegion);
        if (this.hasRegion) {
            out.writeUTF(this.region);
        } // end if
        // enabled goes out as a bare boolean; on read, hasEnabled is set whatever its value.
        out.writeBoolean(this.enabled);
        // Each list is an int count followed by that many entries, primary list first. For
        // example, two primary entries write 2 and then both entries' data.
        int primarySize = this.primaryEntries.size();
        out.writeInt(primarySize);
        for (int primaryIndex = 0; primaryIndex < primarySize; primaryIndex++) {
            SavedEntry primaryEntry = (SavedEntry) primaryEntries.get(primaryIndex);
            primaryEntry.writeExternal(out);
        } // end for
        int alternateSize = this.secondaryEntries.size();
        out.writeInt(alternateSize);
        for (int alternateIndex = 0; alternateIndex < alternateSize; alternateIndex++) {
            SavedEntry secondaryEntry = (SavedEntry) secondaryEntries.get(alternateIndex);
            secondaryEntry.writeExternal(out);
        } // end for
        // flagOne, flagTwo and flagThree are bare booleans, while alias sits between them behind
        // its own presence flag.
        out.writeBoolean(this.flagOne);
        out.writeBoolean(this.hasAlias);
        if (this.hasAlias) {
            out.writeUTF(this.alias);
        } // end if
        out.writeBoolean(this.flagTwo);
        out.writeBoolean(this.flagThree);
    }
	
	/**
	 * A missing optional part leaves its field and flag as they were, so on a fresh instance
	 * absent slots stay null and absent strings stay empty. An early end of stream or other read
	 * error propagates as IOException, leaving the object partly filled.
	 */
	@Override
	public final void readExternal(ObjectInput input) throws IOException {
        {
            
            // The slot is read into a new SavedValue and stored, with its flag set, only after
            // that value's readExternal returns. A failure there leaves the slot unchanged.
            boolean hasValue = input.readBoolean();
            if (hasValue)
            {
                SavedValue v = new SavedValue();
                v.readExternal(input);
                this.hasValue1 = true;
                this.value1 = v;
            }
        }
        {
            
            boolean hasValue = input.readBoolean();
            if (hasValue)
            {
                SavedValue v = new SavedValue();
                v.readExternal(input);
                this.hasValue2 = true;
                this.value2 = v;
            }
        }
        {
            
            boolean hasValue = input.readBoolean();
            if (hasValue)
            {
                SavedValue v = new SavedValue();
                v.readExternal(input);
                this.hasValue3 = true;
                this.value3 = v;
            }
        }
        {
            
            boolean hasValue = input.readBoolean();
            if (hasValue)
            {
                SavedValue v = new SavedValue();
                v.readExternal(input);
                this.hasValue4 = true;
                this.value4 = v;
            }
        }
        {
            
            boolean hasValue = input.readBoolean();
            if (hasValue)
            {
                SavedValue v = new SavedValue();
                v.readExternal(input);
                this.hasValue5 = true;
                this.value5 = v;
            }
        }
        {
            
            boolean hasValue = input.readBoolean();
            if (hasValue)
            {
                SavedValue v = new SavedValue();
                v.readExternal(input);
                this.hasValue6 = true;
                this.value6 = v;
            }
        }
        {
            
            boolean hasValue = input.readBoolean();
            if (hasValue)
            {
                SavedValue v = new SavedValue();
                v.readExternal(input);
                this.hasValue7 = true;
                this.value7 = v;
            }
        }
        {
            
            boolean hasValue = input.readBoolean();
            if (hasValue)
            {
                SavedValue v = new SavedValue();
                v.readExternal(input);
                this.hasValue8 = true;
                this.value8 = v;
            }
        }
        {
            
            boolean hasValue = input.readBoolean();
            if (hasValue)
            {
                SavedValue v = new SavedValue();
                v.readExternal(input);
                this.hasValue9 = true;
                this.value9 = v;
            }
        }
        {
            
            boolean hasValue = input.readBoolean();
            if (hasValue)
            {
                SavedValue v = new SavedValue();
                v.readExternal(input);
                this.hasValue10 = true;
                this.value10 = v;
            }
        }
        {
            
            boolean hasValue = input.readBoolean();
            if (hasValue)
            {
                SavedValue v = new SavedValue();
                v.readExternal(input);
                this.hasValue11 = true;
                this.value11 = v;
            }
        }
        {
            
            boolean hasValue = input.readBoolean();
            if (hasValue)
            {
                SavedValue v = new SavedValue();
                v.readExternal(input);
                this.hasValue12 = true;
                this.value12 = v;
            }
        }
        {
            
            boolean hasValue = input.readBoolean();
            if (hasValue)
            {
                SavedValue v = new SavedValue();
                v.readExternal(input);
                this.hasValue13 = true;
                this.value13 = v;
            }
        }
        {
            
            boolean hasValue = input.readBoolean();
            if (hasValue)
            {
                SavedValue v = new SavedValue();
                v.readExternal(input);
                this.hasValue14 = true;
                this.value14 = v;
            }
        }
        {
            
            boolean hasValue = input.readBoolean();
            if (hasValue)
            {
                SavedValue v = new SavedValue();
                v.readExternal(input);
                this.hasValue15 = true;
                this.value15 = v;
            }
        }
        {
            
            boolean hasValue = input.readBoolean();
            if (hasValue)
            {
                SavedValue v = new SavedValue();
                v.readExternal(input);
                this.hasValue16 = true;
                this.value16 = v;
            }
        }
        {
            
            boolean hasValue = input.readBoolean();
            if (hasValue)
            {
                SavedValue v = new SavedValue();
                v.readExternal(input);
                this.hasValue17 = true;
                this.value17 = v;
            }
        }
        {
            // label, version and displayName have no preceding flag, and their has flags are set
            // true unconditionally.
            String v = input.readUTF();
            this.hasLabel = true;
            this.label = v;
        }
        {
            int v = input.readInt();
            this.hasVersion = true;
            this.version = v;
        }
        {
            String v = input.readUTF();
            this.hasDisplayName = true;
            this.displayName = v;
        }
        {
            
            // Optional strings follow one pattern: the boolean says whether a UTF string comes
            // next.
            boolean hasValue = input.readBoolean();
            if (hasValue)
            {
                String v = input.readUTF();
                this.hasExtraText = true;
                this.extraText = v;
            }
        }
        {
            
            boolean hasValue = input.readBoolean();
            if (hasValue)
            {
                String v = input.readUTF();
                this.hasNotes = true;
                this.notes = v;
            }
        }
        {
            
            boolean hasValue = input.readBoolean();
            if (hasValue)
            {
                String v = input.readUTF();
                this.hasEmail = true;
                this.email = v;
            }
        }
        {
            
            boolean hasValue = input.readBoolean();
            if (hasValue)
            {
                String v = input.readUTF();
                this.hasToken = true;
                this.token = v;
            }
        }
        {
            
            boolean hasValue = input.readBoolean();
            if (hasValue)
            {
                String v = input.readUTF();
                this.hasRegion = true;
                this.region = v;
            }
        }
        {
            boolean v = input.readBoolean();
            this.hasEnabled = true;
            this.enabled = v;
        }
        {
            
            // Entries are appended to the existing list rather than replacing it, so entries
            // already held are kept. A count of 0 or below adds nothing.
            int c = input.readInt();
            for (int i = 0; (i < c); i++) 
            {
                SavedEntry obj = new SavedEntry();
                obj.readExternal(input);
                primaryEntries.add(obj);
            }
        }
        {
            
            int c = input.readInt();
            for (int i = 0; (i < c); i++) 
            {
                SavedEntry obj = new SavedEntry();
                obj.readExternal(input);
                secondaryEntries.add(obj);
            }
        }
        {
            boolean v = input.readBoolean();
            this.hasFlagOne = true;
            this.flagOne = v;
        }
        {
            
            // The alias is read between flagOne and flagTwo, guarded by its own presence boolean,
            // matching the write order.
            boolean hasValue = input.readBoolean();
            if (hasValue)
            {
                String v = input.readUTF();
                this.hasAlias = true;
                this.alias = v;
            }
        }
        {
            // flagTwo and flagThree are the last two booleans written and are read back in that
            // same order.
            boolean v = input.readBoolean();
            this.hasFlagTwo = true;
            this.flagTwo = v;
        }
        {
            boolean v = input.readBoolean();
            this.hasFlagThree = true;
            this.flagThree = v;
        }
    }
}
