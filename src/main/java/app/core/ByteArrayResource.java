/*
 * Wraps a byte array, rejecting null, as a resource whose size is the array length. get returns
 * that same array, and recycle does nothing, so the array stays as it was.
 */
package app.core;

public final class ByteArrayResource implements Resource<byte[]>{
    private final byte[] data;

    @Override
    public final Object get(){
        return data;
    }

    public ByteArrayResource( byte[] bytes ){
        if(!( bytes == null )){
            this.data = bytes;
            return;
        }
        throw new NullPointerException( "Argument must not be null");
    }

    @Override
    public final Class<byte[]> getResourceClass(){
        return byte[].class;
    }

    @Override
    public final int getSize(){
        return data.length;
    }

    @Override
    public final void recycle(){}
}
