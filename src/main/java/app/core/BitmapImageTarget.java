/*
 * Sets each value it receives on its view as a Bitmap, casting the value to Bitmap and the view to
 * ImageView.
 */
package app.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class BitmapImageTarget extends DrawableImageTarget {

    @Override
    protected final void showValue(Object obj) {
        final Bitmap bitmap = (Bitmap) obj;
        ImageView view = (ImageView) this.view;
        view.setImageBitmap(bitmap);
    }

    public BitmapImageTarget(ImageView imageView) {
        super(imageView);
    }
}
