/*
 * Pages through magazine issues with one SectionFragment per item. getItem packs an item's title,
 * a tag map built from the section info, its description and its front-page image template into an
 * argument Bundle through newInstance. The fragment reads those arguments back in setArguments and
 * again in onCreate. onCreateView then lays out a two-column table of tag group titles and values,
 * the description text, and an image that Glide loads at featured size, with a section-size image
 * as its thumbnail.
 */
package app.core;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nortetec.elist.magazine.MagazineMainActivity;

import java.util.ArrayList;
import java.util.TreeMap;

import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class SectionsAdapter extends AbstractPagerAdapter {
    public SectionsAdapter(FragmentManager adapterContext, ArrayList<MagazineIssue> arrayList, MagazineSection magazineSection) {
        super(adapterContext, arrayList, magazineSection);
    }

    /**
     * The pager position i doubles as the fragment's section number, and buildTagMap runs once for
     * each fragment created, using the adapter's info field.
     */
    @Override
    public final Fragment getItem(int i) {
        return SectionFragment.newInstance(i, this.items.get(i).title, this.items.get(i).buildTagMap(this.info), this.items.get(i).description, this.items.get(i).frontPage);
    }

    /**
     * One section page, retained across configuration changes; all of its display state comes from
     * its argument Bundle under the ARG_ keys.
     */
    public static class SectionFragment extends PageHolder {
        private static final String ARG_CLASSIFIED_INFO = "classified_info";
        private static final String ARG_CLASSIFIED_TAGS = "classified_tags";
        private static final String ARG_IMAGE_TITLE = "image_title";
        private static final String ARG_IMAGE_URLS = "image_urls";
        private static final String ARG_SECTION_NUMBER = "section_number";
        private ImageTemplate imageUrls;
        private String classifiedInfo;
        private String imageTitle;
        /**
         * Table rows are added in this map's key order, since onCreateView walks keySet.
         */
        private TreeMap<FilterAdapter.FilterGroup, String> classifiedTags;
        private int sectionNumber;

        @Override
        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            setRetainInstance(true);
            // The savedInstanceState parameter is replaced by the arguments, so state is restored
            // only from arguments; the null check covers a fragment created without newInstance,
            // which leaves every field unset.
            bundle = getArguments();
            if (bundle != null) {
                this.sectionNumber = bundle.getInt(ARG_SECTION_NUMBER);
                this.imageTitle = bundle.getString(ARG_IMAGE_TITLE);
                this.classifiedTags = (TreeMap) bundle.getSerializable(ARG_CLASSIFIED_TAGS);
                this.classifiedInfo = bundle.getString(ARG_CLASSIFIED_INFO);
                this.imageUrls = (ImageTemplate) bundle.getParcelable(ARG_IMAGE_URLS);
            }
        }

        @Override
        public void setArguments(Bundle bundle) {
            // Fields are filled as soon as arguments are attached, before onCreate runs. Unlike
            // onCreate, this assumes a non-null bundle, and a null one throws NullPointerException
            // at the first get call.
            super.setArguments(bundle);
            this.sectionNumber = bundle.getInt(ARG_SECTION_NUMBER);
            this.imageTitle = bundle.getString(ARG_IMAGE_TITLE);
            this.classifiedTags = (TreeMap) bundle.getSerializable(ARG_CLASSIFIED_TAGS);
            this.classifiedInfo = bundle.getString(ARG_CLASSIFIED_INFO);
            this.imageUrls = (ImageTemplate) bundle.getParcelable(ARG_IMAGE_URLS);
        }

        /**
         * The tag map travels as a Serializable and the image template as a Parcelable, so the
         * map's keys and values must be serializable when the Bundle is saved.
         */
        public static SectionFragment newInstance(int i, String str, TreeMap<FilterAdapter.FilterGroup, String> treeMap, String str2, ImageTemplate imageTemplate) {
            SectionFragment sectionFragment = new SectionFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(ARG_SECTION_NUMBER, i);
            bundle.putString(ARG_IMAGE_TITLE, str);
            bundle.putSerializable(ARG_CLASSIFIED_TAGS, treeMap);
            bundle.putString(ARG_CLASSIFIED_INFO, str2);
            bundle.putParcelable(ARG_IMAGE_URLS, imageTemplate);
            sectionFragment.setArguments(bundle);
            return sectionFragment;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            super.onCreateView(layoutInflater, viewGroup, bundle);
            View inflate = layoutInflater.inflate(R.layout.fragment_classified_section, viewGroup, false);
            TableLayout tableLayout = (TableLayout) inflate.findViewById(R.id.classified_tags_table);
            // Column 1 holds the tag values; making it shrinkable lets long values wrap instead of
            // widening the table past its parent.
            tableLayout.setColumnShrinkable(1, true);
            // Clears the table so it contains only the rows generated below.
            tableLayout.removeAllViews();
            // classifiedTags is set only from arguments, so it must be non-null here. Each entry
            // becomes one row; a group titled "Size" with the value "Large" yields the cells
            // "Size:  " and "Large".
            for (FilterAdapter.FilterGroup filterGroup : this.classifiedTags.keySet()) {
                TableRow tableRow = new TableRow(getContext());
                TextView textView = new TextView(getContext());
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(filterGroup.title);
                stringBuilder.append(":  ");
                textView.setText(stringBuilder.toString());
                textView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
                tableRow.addView(textView);
                textView = new TextView(getContext());
                textView.setText(this.classifiedTags.get(filterGroup));
                textView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
                tableRow.addView(textView);
                tableLayout.addView(tableRow);
            }
            TextView textView2 = (TextView) inflate.findViewById(R.id.classified_info);
            textView2.setText(this.classifiedInfo);
            LinearLayout imageContainer = (LinearLayout) inflate.findViewById(R.id.classified_image_container);
            ImageView imageView = new ImageView(getContext());
            imageView.setId(R.id.classified_image);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Clicks go to the host activity, which must be a MagazineMainActivity for the cast to
            // succeed.
            imageView.setOnClickListener((MagazineMainActivity) getActivity());
            imageContainer.addView(imageView);
            Resources resources = layoutInflater.getContext().getResources();
            // Without an image template, the empty ImageView stays in the container and nothing is
            // loaded.
            if (this.imageUrls != null) {
                // The section-size dimensions go into the thumbnail URL.
                int dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.sectionImageWidth);
                int dimensionPixelSize2 = resources.getDimensionPixelSize(R.dimen.sectionImageHeight);
                // Small image, shown while the full-size one loads.
                RequestBuilder<Drawable> thumbnail = Glide.with(this)
                        .load(this.imageUrls.buildUrl("png", dimensionPixelSize, dimensionPixelSize2))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                // The same variables are reused for the featured size; the thumbnail request has
                // already been built with the section values, so overwriting them does not change
                // it.
                dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.featuredImageWidth);
                dimensionPixelSize2 = resources.getDimensionPixelSize(R.dimen.featuredImageHeight);
                // Glide.with(this) ties both loads to this fragment's lifecycle.
                Glide.with(this).load(this.imageUrls.buildUrl("png", dimensionPixelSize, dimensionPixelSize2))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).thumbnail(thumbnail).into(imageView);
            }
            return inflate;
        }
    }
}
