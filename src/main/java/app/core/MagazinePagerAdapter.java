/*
 * Supplies one fragment per magazine issue to a view pager and shows each one either as HTML in a
 * WebView or as a zoomable section image. getItem packs the issue's fields into an arguments
 * bundle through SectionFragment.newInstance. The fragment copies them back into its fields in
 * both setArguments and onCreate, and onCreateView picks the display mode from those fields. Image
 * mode uses Glide to load a small thumbnail and then the full image into a
 * SubsamplingScaleImageView, and both modes use a transition name derived from the section number.
 */
package app.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.nortetec.elist.R;
import com.nortetec.elist.magazine.MagazineMainActivity;

import java.util.ArrayList;

public final class MagazinePagerAdapter extends AbstractPagerAdapter {
    public MagazinePagerAdapter(FragmentManager ownerRef, ArrayList<MagazineIssue> data, MagazineSection navigationShown) {
        super(ownerRef, data, navigationShown);
    }

    @Override
    public final Fragment getItem(int position) {
        // The issue's subtitle is passed as the HTML body and frontPage as the image template;
        // position must be within the bounds of the base adapter's items.
        return SectionFragment.newInstance(position, items.get(position).title, items.get(position).subtitle, items.get(position).frontPage);
    }

    /**
     * Retained fragment whose fields mirror its arguments bundle; the keys written in newInstance
     * must match the keys read in setArguments and onCreate.
     */
    public static class SectionFragment extends Fragment {
        private String html;
        private CustomViewTarget<SubsamplingScaleImageView, Bitmap> sectionImageTarget;
        private int sectionNumber;
        private String title;
        private ImageTemplate imageUrls;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A retained instance keeps its fields and image target across configuration changes
            // instead of being rebuilt.
            setRetainInstance(true);

            // Reads the arguments again so the fields are filled even when the overridden
            // setArguments did not run; if there is no bundle, the fields stay as they are.
            Bundle b = this.getArguments();
            if (b != null) {
                this.sectionNumber = b.getInt("section_number");
                this.title = b.getString("title");
                this.html = b.getString("html");
                this.imageUrls = b.getParcelable("image_urls");
            }
        }

        @Override
        public void setArguments(Bundle args) {
            super.setArguments(args);
            // Copying here makes the fields usable right after newInstance, before the fragment is
            // attached.
            this.sectionNumber = args.getInt("section_number");
            this.title = args.getString("title");
            this.html = args.getString("html");
            this.imageUrls = args.getParcelable("image_urls");
        }

        public static SectionFragment newInstance(int sectionNumber, String title, String html, ImageTemplate imageUrls) {
            SectionFragment fragment = new SectionFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            args.putString("title", title);
            args.putString("html", html);
            args.putParcelable("image_urls", imageUrls);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            ScrollView rootView = (ScrollView) inflater.inflate(R.layout.webview_fragment_scrolled, container, false);

            // Load the text and title and set into scroll view
            LinearLayout contentScrollWrapper = rootView.findViewById(R.id.contentScrollWrapper);
            WebView webView = contentScrollWrapper.findViewById(R.id.webView);

            // Load image frame
            LinearLayout contentImageWrapper = (LinearLayout) inflater.inflate(R.layout.fragment_magazine_image, null);
            // The image frame was inflated without a parent, so it appears only if the image
            // branch below adds it to contentScrollWrapper.
            final SubsamplingScaleImageView sectionImage = (SubsamplingScaleImageView) contentImageWrapper.findViewById(R.id.sectionImage);

            // Handle transitions
            final String animateId = String.format("image_%04d", sectionNumber);
            // The name is zero-padded to four digits, so section 7 gives image_0007; the same name
            // goes on whichever view shows the content and later becomes the loaded image's tag.
            ViewCompat.setTransitionName(webView, animateId);
            rootView.setOnTouchListener(new WebViewTouchListener(this, webView));

            // Display the HTML if available, otherwise the section image
            if (html == null || html.isEmpty()) {
                // Reached when the HTML is null or empty; if imageUrls is also null, neither HTML
                // nor an image is loaded.
                if (imageUrls != null) {
                    // A low minimum DPI raises the highest zoom scale the view allows.
                    sectionImage.setMinimumDpi(10);
                    // The hosting activity must be a MagazineMainActivity, otherwise this cast
                    // throws.
                    sectionImage.setOnClickListener((MagazineMainActivity) this.getActivity());
                    ViewCompat.setTransitionName(sectionImage, animateId);

                    // Set image for target
                    sectionImageTarget = new CustomViewTarget<SubsamplingScaleImageView, Bitmap>(sectionImage) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            getView().setImage(ImageSource.bitmap(bitmap));
                            getView().setTag(animateId);
                        }

                        // Failed loads and clearing are ignored, so the view keeps the last image
                        // it received.
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                        }

                        @Override
                        protected void onResourceCleared(Drawable placeholder) {
                        }
                    };

                    // Fetch thumbnail for smoother progressive load
                    Resources res = inflater.getContext().getResources();
                    int thumbWidth = res.getDimensionPixelSize(R.dimen.thumbImageWidth);
                    int thumbHeight = res.getDimensionPixelSize(R.dimen.thumbImageHeight);
                    // Both requests ask for PNG at pixel sizes taken from dimension resources and
                    // use Glide's automatic disk caching.
                    RequestBuilder<Bitmap> thumbImageRequest = Glide.with(this).asBitmap()
                            .load(imageUrls.buildUrl("png", thumbWidth, thumbHeight)).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

                    // Load the full image, showing the thumbnail until it is ready
                    int width = res.getDimensionPixelSize(R.dimen.magazineImageWidth);
                    int height = res.getDimensionPixelSize(R.dimen.magazineImageHeight);
                    RequestBuilder<Bitmap> mainImageRequest = Glide.with(this).asBitmap()
                            .load(imageUrls.buildUrl("png", width, height)).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

                    // The thumbnail is delivered first and replaced when the full-size bitmap
                    // arrives; each one passes through onResourceReady.
                    mainImageRequest.thumbnail(thumbImageRequest).into(sectionImageTarget);

                    // Add to contentScrollWrapper
                    contentScrollWrapper.addView(contentImageWrapper);
                }
            }
            else {
                if (sectionImage != null) {
                    sectionImage.setVisibility(View.GONE);
                }
                webView.setVisibility(View.VISIBLE);
                // The HTML is loaded with an empty base URL and UTF-8 encoding, and JavaScript is
                // enabled on the settings after the load call.
                webView.loadDataWithBaseURL("", html, "text/html", "utf-8", null);
                webView.getSettings().setJavaScriptEnabled(true);
            }
            return rootView;
        }
    }
}
