/*
 * RecyclerView adapter for a strip of filter-group icons. Each row binds a
 * FilterAdapter.FilterGroup, showing a placeholder drawable or an icon loaded through Glide, and
 * tints the icon while that group's filter is in effect. Row clicks go straight to the FilterView
 * given to the constructor.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.material.R;

import java.util.ArrayList;

public final class FilterStripAdapter extends RecyclerView.Adapter {
    /**
     * This is a raw list, and onBindViewHolder casts every element to FilterAdapter.FilterGroup.
     */
    ArrayList items;
    private FilterView listener;
    private Context context;

    public FilterStripAdapter(Context ctx, ArrayList newItems, FilterView listener2) {
    	// The application context avoids holding the activity, and Glide requests made with it
    	// follow the application lifecycle, not a screen's.
    	this.context = ctx.getApplicationContext();
        this.items = newItems;
        this.listener = listener2;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int optionFormat) {
    	int layout = R.layout.filter_group_item;
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
        return new FilterViewHolder(inflate, this.listener);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        FilterAdapter.FilterGroup item = (FilterAdapter.FilterGroup) this.items.get(pos);
        ImageTemplate imageInfo = item.type;
        // Transition names exist only from API 21, and the position suffix keeps each icon's name
        // distinct.
        if (Build.VERSION.SDK_INT >= 21)
        	((FilterViewHolder) viewHolder).icon.setTransitionName("filter_icon_" + pos);
        if (imageInfo == null) {
        	int idx = R.drawable.ic_filter_placeholder;
            final Drawable dr = this.context.getResources().getDrawable(idx);
        	((FilterViewHolder) viewHolder).icon.setImageDrawable(dr);
        } else {
            // Requests a 48 by 48 PNG from the template's URL builder, shows the placeholder until
            // it loads, then cross-fades the image in.
            Glide.with(this.context).asBitmap().load(imageInfo.buildUrl("png", 48, 48))
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .placeholder(R.drawable.ic_filter_placeholder).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(((FilterViewHolder) viewHolder).icon);
        }
        // The icon is tinted when any option is selected, or when both current bounds are set and
        // either comparison against the absolute bounds differs. The else branch clears the tint
        // so a recycled holder does not keep a stale one.
        if (item.selectedCount > 0 || (item.currentMax != null && item.currentMin != null && (item.currentMin.compareTo(item.absoluteMax) != 0 || item.currentMax.compareTo(item.absoluteMin) != 0))) {
        	int color = this.context.getResources().getColor(R.color.filter_active_tint);
            ((FilterViewHolder)viewHolder).icon.setColorFilter(color);
        } else {
        	((FilterViewHolder)viewHolder).icon.clearColorFilter();
        }
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }


	final class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FilterView clickListener;
		private FilterStripAdapter adapter;
        private ImageView badge;
        ImageView icon;

        public FilterViewHolder(View layout, FilterView listener) {
            super(layout);
            this.adapter = FilterStripAdapter.this;
            // The whole row is the click target, and the expand badge is hidden in this strip.
            layout.setOnClickListener(this);
            this.icon = (ImageView) layout.findViewById(R.id.icon);
            this.badge = (ImageView) layout.findViewById(R.id.filter_group_expand);
        	this.badge.setVisibility(View.GONE);
            this.clickListener = listener;
        }

        @Override
        public final void onClick(View view) {
        	view.getId();
            this.clickListener.onClick(view);
        }
    }
}
