/*
 * Reads and writes a list of SavedSettings entries as an int count followed by each entry's own
 * external form, so both methods must agree on that order.
 */
package app.core;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

public final class EntryList implements Externalizable
{
    /**
     * Raw list holding only SavedSettings objects, because writeExternal casts every element to
     * that type.
     */
    ArrayList entries;

    public EntryList()
    {
        this.entries = new ArrayList();
    }

    @Override
    public final void writeExternal(ObjectOutput output) throws IOException
    {
        int size = this.entries.size();
        output.writeInt(size);
        for (int i = 0; i < size; i++)
            ((SavedSettings) this.entries.get(i)).writeExternal(output);
    }

    @Override
    public final void readExternal(ObjectInput input) throws IOException
    {
        // Entries are appended to the existing list rather than replacing it, so reading into a
        // non-empty instance keeps its old entries ahead of the ones read.
        int size = input.readInt();
        for (int i = 0; i < size; i++)
        {
            SavedSettings entry = new SavedSettings();
            entry.readExternal(input);
            this.entries.add(entry);
        }
    }
}
