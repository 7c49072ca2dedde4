package app.core;

import android.graphics.Bitmap;

/**
 * Puts a loaded bitmap into the ClickableView and tags the view with imageTag.
 */
final class ImageLoadTarget extends TargetBase {

    private String imageTag;
    private PhotoLoader.LoadTask parentTask;

    ImageLoadTarget(PhotoLoader.LoadTask parentTask, ClickableView clickableView, String tag) {
        super(clickableView);
        this.parentTask = parentTask;
        this.imageTag = tag;
    }

    @Override
    public final void onBitmapLoaded(Object objectBitmap) {
        Bitmap bitmap = (Bitmap) objectBitmap;
        // Recycled bitmaps are skipped and the view is left as it was.
        if (!bitmap.isRecycled()) {
            ClickableView view = (ClickableView) super.target;
            if (bitmap == null) {
                throw new NullPointerException("Bitmap must not be null");
            }
            view.setImage(new BitmapWrapper(bitmap));
            view.setTag(imageTag);
        }
    }
}
