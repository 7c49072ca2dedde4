package app.core;

import android.graphics.Bitmap;

    /**
     * Target callback that shows a loaded Bitmap in an ImageTarget2 and tags it.
     */
    final class ImageCallback extends BaseTarget {
        private ImageLoader.Builder builder;
        private String tag;

        ImageCallback(ImageLoader.Builder builder, ImageTarget2 target, String tag) {
            super(target);
            this.builder = builder;
            this.tag = tag;
        }

        @Override
        public final void onResult(Object result) {
            Bitmap bitmap = (Bitmap)result;
            // Recycled bitmaps cannot be drawn, so they are skipped and the target keeps its
            // current image.
            if(!bitmap.isRecycled()) {
                ImageTarget2 target = (ImageTarget2) super.target;
                if(bitmap == null) {
                    throw new NullPointerException("Bitmap must not be null");
                }

                target.setImage(new ImageSource2(bitmap));
                // The tag is set after the image, so the target carries this tag only once it
                // shows this bitmap.
                target.setTag(this.tag);
            }
        }
    }
