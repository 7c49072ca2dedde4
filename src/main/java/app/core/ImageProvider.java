package app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import java.io.IOException;

/** Image provider interface.
 *
 */
public interface ImageProvider {
    /** Decode bitmap from provider using a particular sample size
     * @param rect Rectangle to decode
     * @param sampleSize Sample size to read bitmap with
     * @return Bitmap
     */
    Bitmap decodeRegion(Rect rect, int sampleSize);

    /** Get provider's image size
     * @return Size of provider's image
     */
    Point getImageSize(Context context, Uri uri) throws PackageManager.NameNotFoundException, IOException;

    /** Recycle provider's resources
     */
    void recycle();

    /** Get provider's ready state
     * @return Returns true if provider is ready for use; otherwise false
     */
    boolean isReady();

}
