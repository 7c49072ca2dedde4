/*
 * Turns packed category keys into display text and lists the entries under a key, reading records
 * through ZipIndexBase and their text through a second index file. The constructor builds
 * keyToRecord4, which maps each key to a record number, and categoryToKey, which maps a category
 * number to a key. onColumnLoaded leaves position, length, kind and text in fields that
 * getRecordText and getEntries read right after each loadRecord. Because of that shared state,
 * these calls must not interleave. A key packs three levels into its low three bytes, which
 * splitIndex separates.
 */
package app.core;

import android.util.SparseIntArray;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public final class YellowPagesDatabase extends ZipIndexBase
{
    private SparseIntArray keyToRecord4;
    private int categoryColumn;
    public int[] categoryToKey;
    private int kind;
    private int kindColumn = 769;
    private int keyColumn;
    private int position;
    private int positionColumn = 257;
    private int length;
    private int lengthColumn = 513;
    private int textColumn = 1025;
    private CString text;
    private IndexReader reader;

    YellowPagesDatabase(File paramFile1, File paramFile2, CString.CaseTable paramEncoding)
            throws IOException
    {
        super(paramFile1, paramEncoding);
        this.reader = new IndexReader(paramFile2, paramEncoding);
        this.keyToRecord4 = new SparseIntArray(this.recordCount);
        this.categoryToKey = new int[this.recordCount];
        for (int i = 0; i < this.recordCount; i++)
        {
            // keyColumn and categoryColumn hold whatever onColumnIndexed stored for codes 513 and
            // 769 before this loop runs.
            int j = readColumn(i, this.keyColumn);
            // append is cheapest when keys arrive in ascending order and otherwise acts like put;
            // for a duplicate key, the later record wins.
            this.keyToRecord4.append(j, i);
            int k = readColumn(i, this.categoryColumn);
            // A category number at or beyond recordCount is logged and skipped; categoryToKey
            // slots that are never written stay 0.
            if (k < this.recordCount)
                this.categoryToKey[k] = j;
            else
                Logger2.warn("NFE", "Bad Yellow Pages Category Index");
        }
    }

    @Override
    final void onColumnLoaded(int paramInt1, int paramInt2, int paramInt3, byte[] paramArrayOfByte)
            throws IOException
    {
        // Codes 257, 513 and 769 store a decoded variable-length int directly, while 1025 resolves
        // the int through the text index.
        switch (paramInt1)
        {
            case 257:
                this.position = readVarInt(paramArrayOfByte, paramInt2, paramInt3);
                return;
            case 513:
                this.length = readVarInt(paramArrayOfByte, paramInt2, paramInt3);
                return;
            case 769:
                this.kind = readVarInt(paramArrayOfByte, paramInt2, paramInt3);
                return;
            case 1025:
            {
                IndexReader localIndexReader = this.reader;
                CString localByteSource;
                // A missing index entry yields an empty CString over a one-byte array, so text is
                // not left null by this case.
                if (localIndexReader.lookup(readVarInt(paramArrayOfByte, paramInt2, paramInt3)) == null)
                {
                    localByteSource = new CString(localIndexReader.encoding, new byte[1], 0, 0, (short) 0);
                }
                else
                {
                    byte[] arrayOfByte = localIndexReader.data;
                    localByteSource = new CString(localIndexReader.encoding, arrayOfByte, 0, arrayOfByte.length, (short) 0);
                }
                this.text = localByteSource;
                break;
            }
            default:
                break;
        }
    }

    @Override
    final void onColumnIndexed(int paramInt1, int paramInt2)
    {
        switch (paramInt1)
        {
            default:
                break;
            case 513:
                this.keyColumn = paramInt2;
                break;
            case 769:
                this.categoryColumn = paramInt2;
        }
    }

    public final CString getCategoryRecord(int paramInt)
    {
        // A category number at or past recordCount passes -1 instead.
        return getRecordText((paramInt < this.recordCount) && (this.categoryToKey != null) ? this.categoryToKey[paramInt] : -1);
    }

    /**
     * Returns the text of the key's parent (third byte zeroed), followed by " | " and the key's
     * own text when the third level is non-zero. For example, 0x030205 gives the text of 0x030200,
     * then that of 0x030205. It returns an empty CString when the middle level is 0, when the
     * parent key is unknown or when the parent fails to load.
     */
    public final CString getRecordText(int paramInt)
    {
        int[] arrayOfInt = splitIndex(paramInt);
        if (arrayOfInt[1] <= 0)
            return new CString(this.encoding, new byte[1], 0, 0, (short) 0);
        int k = (arrayOfInt[0] & 0xFF) << 16 | (arrayOfInt[1] & 0xFF) << 8;
        int j1 = this.keyToRecord4.get(k, -1);
        if (j1 < 0)
            return new CString(this.encoding, new byte[1], 0, 0, (short) 0);
        try
        {
            loadRecord(j1);
        }
        catch (IOException localIOException1)
        {
            return new CString(this.encoding, new byte[1], 0, 0, (short) 0);
        }
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(this.text);
        int j2;
        // Append the sub-category text after the parent category
        if ((arrayOfInt[2] > 0) && ((j2 = this.keyToRecord4.get(paramInt, -1)) > 0))
        {
            try
            {
                loadRecord(j2);
                localStringBuilder.append(" | ");
                localStringBuilder.append(this.text);
            }
            catch (IOException localIOException2)
            {
                // the parent category text alone is returned
            }
        }
        return new CString(this.encoding, localStringBuilder.toString());
    }

    /**
     * Always starts the list with an ellipsis entry. For -1 it adds every record whose key has
     * both lower bytes zero; for a non-negative key whose third level is 0 it adds that key's
     * children; for any other key only the ellipsis is returned. Returns null if a record load
     * fails.
     */
    public final DisplayValue[] getEntries(int paramInt)
    {
        DisplayValue[] arrayOfDisplayValue;
        try
        {
            Vector localVector = new Vector();
            int[] arrayOfInt = null;
            if (paramInt >= 0)
                arrayOfInt = splitIndex(paramInt);
            localVector.addElement(new DisplayValue("…"));
            if (paramInt == -1)
            {
                for (int k = 0; k < this.recordCount; k++)
                {
                    // Zero in the low 16 bits of the k-th smallest key marks a top-level key.
                    if ((0xFFFF & this.keyToRecord4.keyAt(k)) == 0)
                    {
                        loadRecord(k);
                        localVector.addElement(new DisplayValue(this.position, this.length, this.kind, this.text));
                    }
                }
            }
            else if (arrayOfInt[2] == 0)
            {
                int i1;
                int j;
                int i;
                if (arrayOfInt[1] != 0)
                {
                    // With a middle level, the range covers third levels 1 to 255 under it; for
                    // example, 0x0302 gives 0x030201 to 0x0302FF.
                    i1 = (arrayOfInt[0] & 0xFF) << 16 | (arrayOfInt[1] & 0xFF) << 8 | 1;
                    j = (arrayOfInt[0] & 0xFF) << 16 | (arrayOfInt[1] & 0xFF) << 8 | 0xFF;
                    i = 0;
                }
                else
                {
                    // Without a middle level, the range covers middle levels 1 to 255, and i
                    // limits matches to keys whose third byte is 0; for example, 0x03 gives
                    // 0x030100 to 0x03FF00.
                    i1 = (arrayOfInt[0] & 0xFF) << 16 | 0x100;
                    j = (arrayOfInt[0] & 0xFF) << 16 | 0xFF00;
                    i = 1;
                }
                for (int k = 0; k < this.recordCount; k++)
                {
                    int m = this.keyToRecord4.keyAt(k);
                    if ((m >= i1) && (m <= j) && ((i == 0) || ((m & 0xFF) == 0)))
                    {
                        loadRecord(k);
                        localVector.addElement(new DisplayValue(this.position, this.length, this.kind, this.text));
                    }
                }
            }
            arrayOfDisplayValue = new DisplayValue[localVector.size()];
            localVector.copyInto(arrayOfDisplayValue);
        }
        catch (IOException localIOException)
        {
            arrayOfDisplayValue = null;
        }
        return arrayOfDisplayValue;
    }

    /**
     * Returns the three low bytes, highest first, and drops the top byte; for example, 0x030205
     * gives {3, 2, 5}.
     */
    public static int[] splitIndex(int paramInt)
    {
        return new int[] { 0xFF & paramInt >> 16, 0xFF & paramInt >> 8, paramInt & 0xFF };
    }
}
