/*
 * Base for list row holders. bind stores the adapter and item for subclasses to read, and recycle
 * is an empty hook for subclasses to override.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    ContactInfoAdapter adapter;
    ContactHolder item;
    final View itemView;
    public void recycle() {
    }

    public void bind(ContactInfoAdapter adapter, ContactHolder item, int position, int viewType) {
        this.adapter = adapter;
        this.item = item;
    }

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    /**
     * Relies on bind having stored the adapter; the adapter's fragment rescales text and images
     * before a new layout pass is requested.
     */
    public final void refresh() {
        adapter.fragment.scaleTextAndImages(this.itemView);
        itemView.requestLayout();
    }
}
