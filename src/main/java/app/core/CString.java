package app.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CString implements Parcelable{
    public byte[] bytes;
    public int length;
    private int offset;
    public CaseTable table;
    private int cachedLength;
    public static final Creator<CString> CREATOR = new ValueParcelCreator();
    private String cachedString;
    private String cachedCaseless;

    CString( CaseTable table, byte[] bytes, int length, int cachedLength, char DO_NOT_USE ){
        this( table, bytes, length, cachedLength, ( byte ) 0 );
    }

    public CString( CaseTable table, byte[] bytes, int offset, int length, short DO_NOT_USE ){
        this( table, bytes, offset, length );
    }

    private CString( CaseTable table, byte[] bytes, int offset, int length ){
        byte[] buffer = new byte[ length ];
        System.arraycopy( bytes, offset, buffer, 0, length );
        this.table = table;
        this.bytes = buffer;
        this.offset = 0;
        this.length = length;
        this.cachedLength = -1;
    }

    public CString( CaseTable table, String string ){
        byte[] bytes = new byte[ string.length() ];
        int length = string.length();
        SparseArray<Byte> lookup = table.reverseMap;
        byte subByte = ( byte ) '?';
        for ( int i = 0; i < length; i++ ){
            char c = string.charAt( i );
            if ( c < 128 ) bytes[ i ] = ( byte ) c;
            else bytes[ i ] = lookup.get( c, subByte );
        }
        this.table = table;
        this.bytes = bytes;
        this.offset = 0;
        this.length = length;
        this.cachedLength = length;
    }

    private CString( CaseTable table, byte[] bytes, int length, int cachedLength, byte DO_NOT_USE ){
        this.table = table;
        this.bytes = bytes;
        this.offset = 0;
        this.length = length;
        this.cachedLength = cachedLength;
    }

    public final int length(){
        return computeLength();
    }

    public final int computeLength(){
        if ( cachedLength < 0 ){
            cachedLength = 0;
            while ( cachedLength < length && cachedLength + offset < bytes.length ){
                if ( bytes[ cachedLength + offset ] == 0 ) break;
                cachedLength++;
            }
        }
        return cachedLength;
    }

    public final CString[] split(){
        List<Byte> stops = new ArrayList<>();
        stops.add( ( byte ) ' ' );
        stops.add( ( byte ) '\t' );
        stops.add( ( byte ) '\r' );
        stops.add( ( byte ) '\n' );
        stops.add( ( byte ) '\u000c' );
        stops.add( ( byte ) '\b' );
        List<CString> out = new ArrayList<>();
        int lower = offset;
        int upper = lower + computeLength();
        int i;
        for ( i = 0; i < upper; i++ ){
            if ( stops.contains( bytes[ i ] ) ){
                out.add( new CString( table, bytes, lower, i - lower ) );
                // skip the run of separators, stopping at the last byte at the latest
                for ( ; i + 1 < upper && stops.contains( bytes[ i ] ); i++ ){}
                lower = i;
            }
        }
        if ( i == lower || !stops.contains( bytes[ lower ] ) )
            out.add( new CString( table, bytes, lower, i - lower ) );
        CString[] array = new CString[ out.size() ];
        array = out.toArray( array );
        return array;
    }

    @Override
    public String toString(){
        return asString();
    }

    public final String asString(){
        if ( cachedString == null ){
            int length;
            if ( ( length = computeLength() ) <= 0 ) cachedString = "";
            else{
                char[] chars = table.chars;
                char[] buffer = new char[ length ];
                for ( int i = 0; i < length; i++ )
                    buffer[ i ] = chars[ bytes[ i + offset ] & 255 ];
                cachedString = new String( buffer );
            }
        }
        return cachedString;
    }

    public final String asCaselessString(){
        if ( cachedCaseless == null ){
            char[] chars = this.table.chars;
            byte[] cases = this.table.caseBytes;
            int length = computeLength();
            char[] buffer = new char[ length ];
            for ( int i = 0; i < length; i++ )
                buffer[ i ] = chars[ cases[ bytes[ i + offset ] & 255 ] & 255 ];
            cachedCaseless = new String( buffer );
        }
        return cachedCaseless;
    }

    @Override
    public boolean equals( Object o ){
        if ( !( o instanceof CString ) ) return false;
        CString v = ( CString ) o;
        return compareExactLimit( v, length ) == 0;
    }

    public final int compareTo( CString cString ){
        return compareExactLimit( cString, length );
    }

    public final int compareToLimit( CString cString, int i ){
        return compareExactLimit( cString, i );
    }

    public final int compareExactLimit( CString cString, int limit ){
        int minLength = Math.min( Math.min( limit, length ), cString.length );
        int k = 0;
        int difference = 0;
        for ( ; k < minLength; k++ ){
            difference = bytes[ k + offset ] - cString.bytes[ k + cString.offset ];
            if ( difference != 0 ) break;
        }
        return difference == 0 && k != limit ? length - cString.length : difference;
    }

    public final int compareToIgnoreCase( CString v ){
        return compareCaselessWithIndex( v, length, null );
    }

    public final int compareToIgnoreCaseLimit( CString a, int b ){
        return compareCaselessWithIndex( a, b, null );
    }

    public final int compareCaselessWithIndex( CString other, int limit, int[] l ){
        int minLength = Math.min( Math.min( limit, length ), other.length );
        byte[] caser = table.caseBytes;
        int k = 0;
        int cA;
        int cB;
        int difference = 0;
        for ( ; k < minLength; k++ ){
            cA = bytes[ offset + k ] & 0xFF;
            cB = other.bytes[ other.offset + k ] & 0xFF;
            difference = ( caser[ cA ] & 0xFF ) - ( caser[ cB ] & 0xFF );
            if ( difference != 0 ) break;
        }
        if ( difference == 0 && k != limit ) difference = length - other.length;
        if ( l != null ) l[ 0 ] = k;
        return difference;
    }

    public final CString caselessCopy(){
        int min = Math.min( length, computeLength() );
        byte[] copyBytes = new byte[ min ];
        byte[] cases = table.caseBytes;
        for ( int i = 0; i < min; i++ ){
            if ( !(bytes == null)) copyBytes[ i ] = cases[ bytes[ i + offset ] & 255 ];
        }
        CString copy = new CString( table, copyBytes, 0, min );
        return copy;
    }

    public final CString tail(){
        int length = computeLength() - 1;
        byte[] newBytes = new byte[ length ];
        System.arraycopy( bytes, offset + 1, newBytes, 0, length );
        CString newCString = new CString( table, newBytes, 0, length );
        return newCString;
    }

    public final boolean contains( CString other ){
        if ( computeLength() < other.computeLength() ) return false;
        for ( int i = 0; i < computeLength(); i++ ){
            for ( int j = i; j < other.computeLength() + i && j < computeLength()
                    && bytes[ j + offset ] == other.bytes[ j - i + other.offset ]; j++ ){
                if ( j - i + 1 == other.computeLength() ) return true;
            }
        }
        return false;
    }

    public final boolean startsWith( CString a ){
        if ( a.computeLength() > computeLength() ) return false;
        for ( int i = 0; i < a.computeLength(); i++ ){
            if ( bytes[ i + offset ] != a.bytes[ i + offset ] ) return false;
        }
        return true;
    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ){
        Logger2.error( "CString",
                "It is not recommended to save CString with writeParcelable(Parcel " +
                        "dest, int flags), rather use writeToParcel(Parcel dest, int flags, " +
                        "boolean writeManager)" + " directly. See docs. Stacktrace:" +
                        Log.getStackTraceString( new Exception() ) );
        writeToParcelWithTable( dest, flags, true );
    }

    public final void writeToParcelWithTable( Parcel dest, int flags, boolean writeManager ){
        dest.writeByte( ( byte ) ( writeManager ? 1 : 0 ) );
        if ( writeManager ) dest.writeParcelable( table, flags );
        dest.writeByteArray( bytes, 0, length );
    }

    public static CString readFromParcel( Parcel in, CaseTable manager ){
        return new CString( in, manager );
    }

    protected CString( Parcel in, CaseTable manager ){
        boolean writeManager = in.readByte() != 0;
        if ( writeManager ){
            CaseTable written = in.readParcelable( CaseTable.class.getClassLoader() );
            if ( manager == null )
                manager = written;
        }
        byte[] bytes = in.createByteArray();
        if ( bytes != null ){
            int length = bytes.length;
            table = manager;
            this.bytes = bytes;
            offset = 0;
            this.length = length;
            cachedLength = -1;
        }
    }

    public static class CaseTable implements Parcelable{
        public char[] chars = new char[ 0x100 ];
        SparseArray<Byte> reverseMap = new SparseArray<>();
        byte[] caseBytes;
        public static final Creator<CaseTable> CREATOR = new OptionsCreator();

        protected CaseTable( Parcel in ){
            this.chars = in.createCharArray();
            this.caseBytes = in.createByteArray();
            for ( int i = 0x80; i < 0x100; i++ ){
                reverseMap.put( chars[ i ], ( byte ) i );
            }
        }

        public CaseTable( File table, File casing ){
            try{
                if ( casing == null ){
                    throw new IOException( "File path is null. This may be because CStringManager is being created for " +
                            "" + "remote listing.");
                }
                IndexedFileReader reader = new IndexedFileReader( casing );
                caseBytes = reader.readRawTable();
                if ( caseBytes.length < 0x100 )
                    throw new IOException( "Invalid Caseless Array" );
            }catch ( IOException e ){
                caseBytes = new byte[ 0x100 ];
                for ( int i = 0; i < 0x100; i++ ) caseBytes[ i ] = ( byte ) i;
            }
            try{
                if ( table == null )
                    throw new IOException( "File path is null. This may be because CStringManager is being created " +
                            "for remote listing.");
                IndexedFileReader reader = new IndexedFileReader( table );
                for ( int i = 0; i < 0x80; i++ ) chars[ i ] = ( char ) i;
                for ( int i = 0x80; i < 0x100; i++ ){
                    chars[ i ] = ( char ) reader.readRecord( i - 0x80 );
                    reverseMap.put( ( char ) chars[ i ], ( byte ) i );
                }
            }catch ( IOException e ){
                for ( int i = 0; i < 0x100; i++ ) chars[ i ] = ( char ) i;
            }
        }

        @Override
        public int describeContents(){
            return 0;
        }

        @Override
        public void writeToParcel( Parcel dest, int flags ){
            dest.writeCharArray( chars );
            dest.writeByteArray( caseBytes );
        }
    }

    public final static class Builder{

        byte[] buffer;
        int capacity, length;
        CaseTable table;

        public Builder( CString string ){
            this.table = string.table;
            this.length = string.computeLength();
            this.capacity = string.length << 2;
            this.buffer = new byte[ this.capacity ];
            System.arraycopy( string.bytes, 0, buffer, 0, string.length );
        }

        public final Builder replaceRange( int start, int end, CString string ){
            int length = string.computeLength();
            int difference;
            if ( ( difference = length - ( end - start ) ) != 0 ){
                if ( this.length + difference > capacity ){
                    capacity = Math.max( capacity << 1, this.length + difference );
                    buffer = Arrays.copyOf( buffer, capacity );
                }
                System.arraycopy( buffer, end, buffer, end + difference, this.length - end );
            }
            System.arraycopy( string.bytes, 0, buffer, start, length );
            this.length += difference;
            return this;
        }
    }

    public static final class CStringRef{
        public CString value;

        public final int length(){
            return value == null ? 0 : value.computeLength();
        }

        public final String toString(){
            return value == null ? "" : value.toString();
        }
    }
}
