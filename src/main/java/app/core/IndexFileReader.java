/*
 * Reads a binary index file whose 16-byte header gives a byte-order marker, a version, the index
 * and data offsets, a per-record bit width, a field count and a record count. The constructor
 * decodes that header and the field table that follows it; each table entry gives a field code, a
 * bit width and a value offset. lookup reads the fixed-size block that holds one bit-packed record
 * and extracts the fields in table order from a sliding 64-bit window. It stores each value, plus
 * its offset, in a LookupResult slot chosen by the field's position in OFFSETS. The file stays
 * open until finalize closes it.
 */
package app.core;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class IndexFileReader
{
  /**
   * Field codes read from the table are replaced by their index here, and lookup picks the result
   * slot by that index; a code not found maps to index 0, which lookup's switch ignores.
   */
  private static int[] OFFSETS = new int[74];
  private byte[] blockBuffer;
  private int blockSize;
  private boolean bigEndian;
  private int dataOffset;
  private IndexEntry[] entries;
  private int entryCount;
  private SeekableFile file;
  private int indexOffset;
  /**
   * lookup accepts only record indexes from 0 to recordCount - 1.
   */
  int recordCount = 0;
  private int recordBits;
  private int version;
  private int pageSize = 256;

  public IndexFileReader(File paramFile)
    throws IOException
  {
    try
    {
      this.file = new SeekableFile(paramFile);
      byte[] arrayOfByte = new byte[16];
      this.file.read(arrayOfByte);
      this.bigEndian = true;
      // The marker is read big-endian because bigEndian was just set to true; the result of the
      // comparison then selects the byte order for every later header field and for the field
      // table.
      this.bigEndian = (readUnsignedShort(arrayOfByte, 0) == 65279);
      if (this.bigEndian)
        throw new IOException("Supports only big-endian!");
      this.version = readUnsignedShort(arrayOfByte, 2);
      // Only the high byte is checked, so any version from 0x0100 to 0x01FF is accepted.
      if ((0xFF00 & this.version) != 256)
        throw new IOException("Invalid version!");
      // Header bytes 4 to 11 are unsigned 16-bit values, so both offsets are limited to 65535.
      this.indexOffset = readUnsignedShort(arrayOfByte, 4);
      this.dataOffset = readUnsignedShort(arrayOfByte, 6);
      this.recordBits = readUnsignedShort(arrayOfByte, 8);
      this.entryCount = readUnsignedShort(arrayOfByte, 10);
      if (this.bigEndian)
        this.recordCount = ((0xFF & arrayOfByte[12]) << 24 | (0xFF & arrayOfByte[13]) << 16 | (0xFF & arrayOfByte[14]) << 8 | 0xFF & arrayOfByte[15]);
      else
        this.recordCount = ((0xFF & arrayOfByte[15]) << 24 | (0xFF & arrayOfByte[14]) << 16 | (0xFF & arrayOfByte[13]) << 8 | 0xFF & arrayOfByte[12]);
      // Size in bytes is ((recordBits + 30) >>> 5) + 2 words of four bytes; for example,
      // recordBits 40 gives (70 >>> 5) + 2 = 4 words, which is 16 bytes.
      this.blockSize = (this.recordBits + 30 >>> 5) + 2 << 2;
      // The field table fills the bytes between indexOffset and dataOffset.
      byte[] arrayOfByte2 = new byte[this.dataOffset - this.indexOffset];
      this.file.seek(this.indexOffset);
      this.file.read(arrayOfByte2);
      ByteBuffer localByteBuffer = ByteBuffer.wrap(arrayOfByte2);
      localByteBuffer.order(this.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
      this.entries = new IndexEntry[this.entryCount];
      for (int i = 0; i < this.entryCount; i++)
      {
        int m = 0;
        // Each entry is 8 bytes: an unsigned 16-bit field code, a 16-bit bit width and a 32-bit
        // offset that is added to the decoded value.
        int k = 65535 & localByteBuffer.getShort();
        // Map the stored field code to its position in OFFSETS
        for (int n = 0; n < 74; n++)
        {
          if (OFFSETS[n] == k)
          {
            m = n;
            break;
          }
        }
        this.entries[i] = new IndexEntry();
        this.entries[i].type = m;
        this.entries[i].bits = (0xFFFF & localByteBuffer.getShort());
        this.entries[i].offset = localByteBuffer.getInt();
      }
      // One buffer is reused by every lookup; filling and decoding it are guarded by the lock on file.
      this.blockBuffer = new byte[this.blockSize];
    }
    catch (IOException localIOException2)
    {
      // The file is closed and cleared before the exception is rethrown, so finalize finds nothing
      // left to close.
      if (this.file != null)
      {
        this.file.close();
        this.file = null;
      }
      throw localIOException2;
    }
  }

  /**
   * For example, bytes 0x01 0x02 give 258 in big-endian order and 513 in little-endian order.
   */
  private int readUnsignedShort(byte[] paramArrayOfByte, int paramInt)
  {
    if (this.bigEndian)
      return (0xFF & paramArrayOfByte[paramInt]) << 8 | 0xFF & paramArrayOfByte[(paramInt + 1)];
    return (0xFF & paramArrayOfByte[(paramInt + 1)]) << 8 | 0xFF & paramArrayOfByte[paramInt];
  }

  @Override
  protected final void finalize()
  {
    if (this.file != null)
    {
      try
      {
        this.file.close();
      }
      catch (Exception localException)
      {
        // failures while closing are ignored
      }
    }
  }

  /**
   * Decodes one record into paramLookupResult after clearing all of its fields, or into a new
   * LookupResult when it is null. It returns null for an index outside 0 to recordCount - 1, and a
   * passed-in object is cleared even then. tableD and tableE are reset to -1 and everything else
   * to 0, so any slot that no field writes keeps that default.
   */
  public final LookupResult lookup(int paramInt, LookupResult paramLookupResult)
    throws IOException
  {
    if (paramLookupResult == null)
    {
      paramLookupResult = new LookupResult();
    }
    else
    {
      LookupResult localLookupResult = paramLookupResult;
      localLookupResult.count9 = 0;
      localLookupResult.count12 = 0;
      localLookupResult.count6 = 0;
      localLookupResult.count13 = 0;
      localLookupResult.count1 = 0;
      localLookupResult.count7 = 0;
      localLookupResult.count5 = 0;
      localLookupResult.count3 = 0;
      localLookupResult.count4 = 0;
      localLookupResult.count8 = 0;
      localLookupResult.count10 = 0;
      localLookupResult.count11 = 0;
      localLookupResult.window = 0;
      localLookupResult.code = 0;
      paramLookupResult.bits = 0;
      paramLookupResult.last = 0;
      paramLookupResult.count2 = 0;
      paramLookupResult.mode = 0;
      localLookupResult.extraCode = 0;
      Arrays.fill(localLookupResult.tableD, -1);
      Arrays.fill(localLookupResult.tableE, -1);
      Arrays.fill(localLookupResult.tableA, 0);
      Arrays.fill(localLookupResult.tableB, 0);
      Arrays.fill(localLookupResult.tableC, 0);
      Arrays.fill(localLookupResult.table, 0);
    }
    if ((paramInt < this.recordCount) && (paramInt >= 0))
    {
      // j is the block's byte offset from dataOffset and k is the record's starting bit within the
      // block. For example, with recordBits 40, blockSize 16 and record 3, j = ((4*40 + 30) >> 5
      // << 2) - 16 + 1 = 5 and k = 120 - 40 = 80.
      int j = ((paramInt + 1) * this.recordBits - 1 + 31 >> 5 << 2) - this.blockSize + 1;
      int k = this.recordBits * paramInt - (j << 3);
      // The file position is shared as well, so the seek and the read must stay together inside
      // the lock.
      synchronized (this.file)
      {
        this.file.seek(this.dataOffset + j);
        this.file.read(this.blockBuffer);
      // The first eight bytes form the initial window with the least significant byte first,
      // whatever byte order the header declared.
      long l = this.blockBuffer[0] & 0xFFL | (0xFFL & this.blockBuffer[1]) << 8 | (0xFFL & this.blockBuffer[2]) << 16 | (0xFFL & this.blockBuffer[3]) << 24 | (0xFFL & this.blockBuffer[4]) << 32 | (0xFFL & this.blockBuffer[5]) << 40 | (0xFFL & this.blockBuffer[6]) << 48;
      // This evaluates to 7, the index of the last buffer byte already loaded into the window.
      int m = -1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1;
      l = l | (0xFFL & this.blockBuffer[7]) << 56;
      for (int n = 0; n < this.entryCount; n++)
      {
        int i1 = this.entries[n].bits;
        // Shift the next four bytes into the 64-bit window while the field does not fit
        for (; k + i1 >= 64; k -= 32)
        {
          // Each shift drops the low 32 bits and loads bytes m+1 to m+4 into the high half; for
          // example, k 80 with a 16-bit field shifts twice, down to k 16.
          l = (0xFFL & this.blockBuffer[(m + 1)]) << 32 | (0xFFL & this.blockBuffer[(m + 2)]) << 40 | (0xFFL & this.blockBuffer[(m + 3)]) << 48 | (0xFFL & this.blockBuffer[(m + 4)]) << 56 | l >>> 32;
          m += 4;
        }
        // Keeps the low i1 bits after shifting the window right by k; for example, i1 5 builds the
        // mask 0x1F.
        int i10 = ~(-1 << i1) & (int)(l >> k);
        k += i1;
        // Every stored value is the packed bits plus the entry's offset, so a narrow field can
        // hold values far from zero.
        int i11 = i10 + this.entries[n].offset;
        int i12 = this.entries[n].type;
        // Positions 58 to 73, 26 to 41 and 42 to 57 each fill indexes 0 to 15 of one table;
        // smaller positions go to single fields through the switch.
        if ((i12 >= 58) && (i12 <= 73))
          paramLookupResult.table[(i12 - 58)] = i11;
        else if ((i12 >= 26) && (i12 <= 41))
          paramLookupResult.tableD[(i12 - 26)] = i11;
        else if ((i12 >= 42) && (i12 <= 57))
          paramLookupResult.tableE[(i12 - 42)] = i11;
        else
          switch (i12)
          {
          case 1:
            paramLookupResult.mode = i11;
            break;
          case 2:
            // The byte cast keeps the low 8 bits and sign-extends them.
            paramLookupResult.extraCode = ((byte)i11);
            break;
          case 3:
            paramLookupResult.count2 = i11;
            break;
          case 4:
            paramLookupResult.count9 = i11;
            break;
          case 5:
            paramLookupResult.last = i11;
            break;
          case 6:
            paramLookupResult.bits = i11;
            break;
          case 7:
            paramLookupResult.code = i11;
            break;
          case 8:
            paramLookupResult.window = i11;
            break;
          case 9:
            paramLookupResult.count11 = i11;
            break;
          case 10:
            paramLookupResult.count10 = i11;
            break;
          case 11:
            paramLookupResult.count8 = i11;
            break;
          case 12:
            paramLookupResult.count4 = i11;
            break;
          case 13:
            paramLookupResult.count3 = i11;
            break;
          case 14:
            paramLookupResult.count5 = i11;
            break;
          case 15:
            paramLookupResult.count1 = i11;
            break;
          case 16:
            paramLookupResult.count7 = i11;
            break;
          case 17:
            // Positions 17 to 22 alternate between tableA, tableB and tableC, filling index 0 of
            // each and then index 1.
            paramLookupResult.tableA[0] = i11;
            break;
          case 18:
            paramLookupResult.tableB[0] = i11;
            break;
          case 19:
            paramLookupResult.tableC[0] = i11;
            break;
          case 20:
            paramLookupResult.tableA[1] = i11;
            break;
          case 21:
            paramLookupResult.tableB[1] = i11;
            break;
          case 22:
            paramLookupResult.tableC[1] = i11;
            break;
          case 23:
            paramLookupResult.count13 = i11;
            break;
          case 24:
            paramLookupResult.count6 = i11;
            break;
          case 25:
            paramLookupResult.count12 = i11;
            break;
          default:
            break;
          }
      }
      }
      return paramLookupResult;
    }
    return null;
  }

  /**
   * The consecutive runs 1808 to 1823, 1824 to 1839 and 2048 to 2063 sit at positions 26 to 41, 42
   * to 57 and 58 to 73, which are the three ranges that lookup fills by index.
   */
  static
  {
    OFFSETS[0] = 0;
    OFFSETS[1] = 256;
    OFFSETS[2] = 512;
    OFFSETS[3] = 528;
    OFFSETS[5] = 768;
    OFFSETS[6] = 784;
    OFFSETS[7] = 800;
    OFFSETS[8] = 816;
    OFFSETS[9] = 832;
    OFFSETS[10] = 848;
    OFFSETS[11] = 864;
    OFFSETS[12] = 1024;
    OFFSETS[13] = 1040;
    OFFSETS[14] = 1056;
    OFFSETS[15] = 1072;
    OFFSETS[16] = 1088;
    OFFSETS[17] = 1280;
    OFFSETS[18] = 1296;
    OFFSETS[19] = 1312;
    OFFSETS[20] = 1281;
    OFFSETS[21] = 1297;
    OFFSETS[22] = 1313;
    OFFSETS[23] = 1536;
    OFFSETS[24] = 1552;
    OFFSETS[25] = 1792;
    OFFSETS[26] = 1808;
    OFFSETS[27] = 1809;
    OFFSETS[28] = 1810;
    OFFSETS[29] = 1811;
    OFFSETS[30] = 1812;
    OFFSETS[31] = 1813;
    OFFSETS[32] = 1814;
    OFFSETS[33] = 1815;
    OFFSETS[34] = 1816;
    OFFSETS[35] = 1817;
    OFFSETS[36] = 1818;
    OFFSETS[37] = 1819;
    OFFSETS[38] = 1820;
    OFFSETS[39] = 1821;
    OFFSETS[40] = 1822;
    OFFSETS[41] = 1823;
    OFFSETS[42] = 1824;
    OFFSETS[43] = 1825;
    OFFSETS[44] = 1826;
    OFFSETS[45] = 1827;
    OFFSETS[46] = 1828;
    OFFSETS[47] = 1829;
    OFFSETS[48] = 1830;
    OFFSETS[49] = 1831;
    OFFSETS[50] = 1832;
    OFFSETS[51] = 1833;
    OFFSETS[52] = 1834;
    OFFSETS[53] = 1835;
    OFFSETS[54] = 1836;
    OFFSETS[55] = 1837;
    OFFSETS[56] = 1838;
    OFFSETS[57] = 1839;
    OFFSETS[4] = 544;
    OFFSETS[58] = 2048;
    OFFSETS[59] = 2049;
    OFFSETS[60] = 2050;
    OFFSETS[61] = 2051;
    OFFSETS[62] = 2052;
    OFFSETS[63] = 2053;
    OFFSETS[64] = 2054;
    OFFSETS[65] = 2055;
    OFFSETS[66] = 2056;
    OFFSETS[67] = 2057;
    OFFSETS[68] = 2058;
    OFFSETS[69] = 2059;
    OFFSETS[70] = 2060;
    OFFSETS[71] = 2061;
    OFFSETS[72] = 2062;
    OFFSETS[73] = 2063;
  }
}
