/*
 * Glide target that passes a loaded Bitmap to a SubsamplingScaleImageView as an ImageSource and
 * stores the given tag on that view, so other code can tell which image the view holds. Failed
 * loads and cleared resources leave the view untouched, because both callbacks are empty.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

    /**
     * Target callback that shows a loaded Bitmap in a SubsamplingScaleImageView and tags it.
     */
    final class ImageCallback extends CustomViewTarget<SubsamplingScaleImageView, Bitmap> {
        private RequestBuilder<Bitmap> builder;
        private String tag;

        ImageCallback(RequestBuilder<Bitmap> builder, SubsamplingScaleImageView target, String tag) {
            super(target);
            this.builder = builder;
            this.tag = tag;
        }

        @Override
        public final void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
            // A recycled bitmap can no longer be drawn, so it is skipped and the view keeps its
            // old image and tag.
            if(!bitmap.isRecycled()) {
                SubsamplingScaleImageView target = getView();
                if(bitmap == null) {
                    throw new NullPointerException("Bitmap must not be null");
                }

                target.setImage(ImageSource.bitmap(bitmap));
                target.setTag(this.tag);
            }
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
        }

        @Override
        protected void onResourceCleared(Drawable placeholder) {
        }
    }
