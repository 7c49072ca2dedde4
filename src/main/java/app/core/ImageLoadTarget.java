/*
 * Glide target that wraps a loaded Bitmap in an ImageSource and shows it in a
 * SubsamplingScaleImageView. Once the image is set, it also sets the view's tag to imageTag.
 * Failed loads and cleared resources are ignored, so the view keeps whatever it already shows.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * Puts a loaded bitmap into the image view and tags the view with imageTag.
 */
final class ImageLoadTarget extends CustomViewTarget<SubsamplingScaleImageView, Bitmap> {

    private String imageTag;
    private Fragment parentTask;

    ImageLoadTarget(Fragment parentTask, SubsamplingScaleImageView clickableView, String tag) {
        super(clickableView);
        this.parentTask = parentTask;
        this.imageTag = tag;
    }

    @Override
    public final void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        // A recycled bitmap is skipped entirely, so neither the image nor the tag changes.
        if (!bitmap.isRecycled()) {
            SubsamplingScaleImageView view = getView();
            if (bitmap == null) {
                throw new NullPointerException("Bitmap must not be null");
            }
            view.setImage(ImageSource.bitmap(bitmap));
            view.setTag(imageTag);
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
    }

    @Override
    protected void onResourceCleared(Drawable placeholder) {
    }
}
