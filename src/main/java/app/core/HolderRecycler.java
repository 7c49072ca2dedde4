package app.core;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets a details row release what it holds for its listing (a map's markers and tiles, a
 * pending geocode) when the list recycles it.
 */
final class HolderRecycler implements RecyclerView.RecyclerListener {
    private ContactInfoFragment fragment;

    HolderRecycler(ContactInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).recycle();
        }
    }
}
