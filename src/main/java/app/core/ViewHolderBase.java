package app.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The row of a group in a BaseAdapter2: a click on it shows or hides the group's rows.
 */
public abstract class ViewHolderBase extends RecyclerView.ViewHolder implements View.OnClickListener {
    BaseAdapter2 adapter;

    public ViewHolderBase(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    /** Told that the group's rows are now shown (true) or not. */
    public void setExpanded(boolean expanded) {
    }

    /** Told that the group's rows are now hidden (true) or not. */
    public void setCollapsed(boolean collapsed) {
    }

    @Override
    public void onClick(View view) {
        if (adapter != null) {
            boolean expanded = adapter.toggleGroup(getAdapterPosition());
            if (expanded) {
                setExpanded(true);
            } else {
                setCollapsed(true);
            }
        }
    }
}
