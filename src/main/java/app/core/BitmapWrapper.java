/*
 * Holds an image in one of three forms: a ready Bitmap, a resource id or a Uri. Only the Bitmap
 * constructor fills width and height and leaves needsLoad false. The other two constructors leave
 * the size at 0 and set needsLoad, so the image has to be loaded later.
 */
package app.core;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class BitmapWrapper
{
	final Bitmap bitmap;      
    int height;                
    boolean needsLoad;        
    final Integer resourceId;        
    final Uri uri;           
    int width;               
    private boolean dirty;         
    public BitmapWrapper(Bitmap bitmap_)
    {
    	super();
    	this.bitmap = bitmap_;
    	this.uri = null;
        this.resourceId = null;
        this.needsLoad = false;
        // The size is read from the bitmap itself, so a null bitmap fails here with
        // NullPointerException.
        this.width = this.bitmap.getWidth();
        this.height = this.bitmap.getHeight();
        this.dirty = false;
    }
    
    BitmapWrapper(int resourceId_){
    	super();
    	this.bitmap = null;
        this.uri = null;
        this.resourceId = resourceId_;
        this.needsLoad = true;
    }
    BitmapWrapper(Uri uri_)
    {
    	super();
    	String url = uri_.toString();
        // Retry with a decoded path when the file uri does not point to an existing file
        if (url.startsWith("file:///") && !(new File(url.substring(7)).exists())) {
        	try {
            	uri_ = Uri.parse(URLDecoder.decode(url, "UTF-8"));
            } catch (UnsupportedEncodingException classNotify) {
            }
        };
    	this.bitmap = null;
        this.uri = uri_;
        this.resourceId = null;
        this.needsLoad = true;
    }
}
