/*
 * Loads every record of an indexed file into memory at construction, pairing an int number with a
 * CString value in each record. Column callbacks write into the shared current field. For that
 * reason the constructor puts a fresh Record in current before each loadRecord call and stores it
 * afterwards.
 */
package app.core;

import java.io.File;
import java.io.IOException;

public final class CStringIndex extends ZipIndexBase{
    private int count;
    private int tagFirst = 0x101;
    private int tagSecond = 0x201;
    Record[] records;
    private Record current;

    CStringIndex( File file, CString.CaseTable cases ) throws IOException{
        super( file, cases );
        records = new Record[ recordCount ];
        for ( int i = 0; i < recordCount; i++ ){
            current = new Record();
            loadRecord( i );
            records[ i ] = current;
        }
        // Leaves a spare Record in current, so later column callbacks cannot change a stored
        // record.
        current = new Record();
    }

    @Override
    final void onColumnLoaded( int column, int offset, int length, byte[] bytes ) throws IOException{
        switch ( column ){
            // Column 0x101 holds a variable-length int for the number. Column 0x201 is sliced into
            // the CString value.
            case 0x101:
                current.number = readVarInt( bytes, offset, length );
                break;
            case 0x201:
                current.value = slice( bytes, offset, length );
                break;
        }
    }

    @Override
    final void onColumnIndexed( int column, int length ){
        switch ( column ){
            case 0x101:
                // Only column 0x101 keeps its indexed length, which goes into count.
                count = length;
                break;
        }
    }

    @Override
    final int getRecordCount(){
        return records.length;
    }

    public static final class Record{
        CString value;
        int number;
    }
}
