/*
 * Binds a list of MagazineIssue objects into RecyclerView cards whose layout depends on the
 * section's spec type. Each card shows a title, a description, a table of tag groups built by
 * buildTagMap, an unseen marker from the status helper, and up to two images loaded with Glide:
 * first a small thumbnail, then the full pixel size. One click listener serves every card, and
 * each card's bound position is stored as its view tag. Holders are recycled, so binding resets
 * visibility, height, header and table contents each time.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeMap;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private View.OnClickListener clickListener;
    /**
     * Raw list; each element is cast to MagazineIssue when bound.
     */
    ArrayList items;
    private Context context;
    private MagazineSection styleConfig;


    public ItemListAdapter(Context context, ArrayList data, MagazineSection config, View.OnClickListener listener)
    {
        this.context = context;
        items  = data;
        this.styleConfig   = config;
        clickListener = listener;
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewTypeIndex)
    {
        // Type 2 picks component8 and type 3 picks component10; type 1 and any other value use
        // component9.
        int viewId = R.layout.component9;
        if (styleConfig.spec.type == 2)
            viewId = R.layout.component8;
        else if (styleConfig.spec.type == 1)
            viewId = R.layout.component9;
        else if (styleConfig.spec.type == 3)
            viewId = R.layout.component10;

        View view = LayoutInflater.from(parent.getContext()).inflate(viewId, parent, false);
        // The same listener goes on every card; the position tag set in onBindViewHolder tells the
        // cards apart.
        view.setOnClickListener(clickListener);

        return new ItemViewHolder(view);
    }


    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        viewHolder.itemView.setTag(position);

        MagazineIssue item = (MagazineIssue) this.items.get(position);

        // Items with flags above 1 are collapsed to zero height rather than removed, so positions
        // and the item count stay unchanged.
        if (item.flags > 1)
        {
            ((ItemViewHolder) viewHolder).container.setVisibility(View.GONE);
            ((ItemViewHolder) viewHolder).container.getLayoutParams().height = 0;
            return;
        }
        ((ItemViewHolder) viewHolder).container.setVisibility(View.VISIBLE);
        ((ItemViewHolder) viewHolder).container.getLayoutParams().height = ((ItemViewHolder) viewHolder).containerHeight;

        // A sortOrder above 1 turns the card into a header: coverUrl becomes its white label on a
        // gradient background.
        if (item.sortOrder > 1)
        {
            ((ItemViewHolder) viewHolder).container.setBackgroundResource(R.drawable.home_gradient);
            ((ItemViewHolder) viewHolder).headerText.setText(item.coverUrl);
            ((ItemViewHolder) viewHolder).headerText.setVisibility(View.VISIBLE);
            ((ItemViewHolder) viewHolder).headerText.setTextColor(Color.WHITE);
        }
        else
        {
            int c = this.context.getResources().getColor(android.R.color.transparent);
            ((ItemViewHolder) viewHolder).container.setBackgroundColor(c);
            ((ItemViewHolder) viewHolder).container.setPadding(1, 1, 1, 1);
            ((ItemViewHolder) viewHolder).headerText.setVisibility(View.GONE);
        }

        ((ItemViewHolder) viewHolder).titleText.setText(item.title);
        ((ItemViewHolder) viewHolder).subtitleText.setText(item.description);

        ((ItemViewHolder) viewHolder).detailTable.removeAllViews();
        ((ItemViewHolder) viewHolder).detailTable.setColumnShrinkable(1, true);
        // The TreeMap yields one row per group in key order.
        TreeMap<FilterAdapter.FilterGroup, String> splitFilters = item.buildTagMap(styleConfig);
        for (FilterAdapter.FilterGroup groupKey : splitFilters.keySet())
        {
            TableRow row = new TableRow(this.context);
            // setLayoutDirection exists only from API 17, so older devices skip it.
            if (Build.VERSION.SDK_INT >= 17)
                row.setLayoutDirection(View.LAYOUT_DIRECTION_INHERIT);
            TextView name = new TextView(this.context);
            // The label is the group title followed by a colon and two spaces; the value cell
            // beside it wraps to at most four lines.
            name.setText(groupKey.title + ":  ");
            if (this.styleConfig.spec.type == 2)
                name.setTextAppearance(this.context, android.R.style.TextAppearance_DeviceDefault_SearchResult_Subtitle);
            row.addView(name);
            TextView value = new TextView(this.context);
            value.setText(splitFilters.get(groupKey));
            value.setSingleLine(false);
            value.setMaxLines(4);
            if (this.styleConfig.spec.type == 2)
                value.setTextAppearance(this.context, android.R.style.TextAppearance_DeviceDefault_SearchResult_Subtitle);
            row.addView(value);
            ((ItemViewHolder) viewHolder).detailTable.addView(row);
        }

        // The marker is hidden once the status helper knows the item's id, and shown otherwise.
        boolean isSeen = SmartListApp.getStatusHelper().hasSmartPage(item.id);
        ((ItemViewHolder) viewHolder).divider.setVisibility(isSeen ? View.GONE : View.VISIBLE);

        new RecyclerView.LayoutParams(0, 0);
        Resources resources = this.context.getResources();

        // Only some layouts contain this view, so findViewById can leave it null.
        if (((ItemViewHolder) viewHolder).imageView != null)
        {
            ViewGroup.LayoutParams imgParams = ((ItemViewHolder) viewHolder).imageView.getLayoutParams();
            // Converts pixels to density-independent size for the thumbnail request: a 240-pixel
            // width at density 2.0 gives 120.
            int thumbWidth  = Math.round((float) imgParams.width / resources.getDisplayMetrics().density);
            int thumbHeight = Math.round((float) imgParams.height / resources.getDisplayMetrics().density);
            // Zero-padded to four digits: position 7 gives image_0007. A tap shares this view, so an item without an image needs the name too.
            ViewCompat.setTransitionName(((ItemViewHolder) viewHolder).imageView, String.format("image_%04d", position));
            if (item.frontPage != null)
            {
                ((ItemViewHolder) viewHolder).imageView.setVisibility(View.VISIBLE);
                // small thumbnail first, then the full-size image with a placeholder
                String url = item.frontPage.buildUrl("png", thumbWidth, thumbHeight);
                // Disk caching is off for both requests. The placeholder shows first, then the
                // thumbnail, until the full-size image arrives.
                RequestBuilder<Drawable> thumbnail = Glide.with(this.context).load(url).diskCacheStrategy(DiskCacheStrategy.NONE);

                url = item.frontPage.buildUrl("png", imgParams.width, imgParams.height);

                Glide.with(this.context).load(url).thumbnail(thumbnail)
                        .placeholder(R.drawable.outline_image_black_24dp).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(((ItemViewHolder) viewHolder).imageView);
            }
            else {
                ((ItemViewHolder) viewHolder).imageView.setVisibility(View.GONE);
            }
        }

        // The back-page icon follows the same thumbnail-then-full pattern. Its visibility is never
        // changed here, and its transition name is set only when an image is requested.
        if (((ItemViewHolder) viewHolder).iconView != null)
        {
            ViewGroup.LayoutParams imgParams = ((ItemViewHolder) viewHolder).iconView.getLayoutParams();
            Resources res  = this.context.getResources();
            int thumbWidth  = Math.round((float) imgParams.width / res.getDisplayMetrics().density);
            int thumbHeight = Math.round((float) imgParams.height / res.getDisplayMetrics().density);
            if (item.backPage != null)
            {
                String url = item.backPage.buildUrl("png", thumbWidth, thumbHeight);
                RequestBuilder<Drawable> thumbnail = Glide.with(this.context).load(url).diskCacheStrategy(DiskCacheStrategy.NONE);

                url = item.backPage.buildUrl("png", imgParams.width, imgParams.height);

                Glide.with(this.context).load(url).thumbnail(thumbnail)
                        .placeholder(R.drawable.outline_image_black_24dp).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(((ItemViewHolder) viewHolder).iconView);
                ViewCompat.setTransitionName(((ItemViewHolder) viewHolder).iconView, String.format("icon_%04d", position));
            }
        }
    }


    @Override
    public final int getItemCount()
    {
        return this.items.size();
    }


    /**
     * Looks up each card's child views once per inflated card. The root view is cast to ViewGroup,
     * so every card layout must have one as its root.
     */
    public static final class ItemViewHolder extends RecyclerView.ViewHolder
        {
            ImageView                               imageView;
            ImageView                                iconView;
            ImageView                               divider;
            ViewGroup                             container;
            TextView                                titleText;
            TextView                              headerText;
            TextView                             subtitleText;
            TableLayout                           detailTable;
            int                                   containerHeight;

            public ItemViewHolder(View view)
            {
                super(view);
                container = (ViewGroup) view;
                // Height from the inflated layout, kept so that a collapsed card can be shown
                // again.
                containerHeight = view.getLayoutParams().height;
                iconView = (ImageView) view.findViewById(R.id.home_card_icon);
                imageView = (ImageView) view.findViewById(R.id.home_card_image);
                divider = (ImageView) view.findViewById(R.id.iv_unseen);
                titleText = (TextView) view.findViewById(R.id.home_caption);
                subtitleText = (TextView) view.findViewById(R.id.tv_title);
                detailTable = (TableLayout) view.findViewById(R.id.home_metadata_grid);
                headerText = (TextView) view.findViewById(R.id.date_header);
            }
        }
}
