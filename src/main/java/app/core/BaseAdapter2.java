package app.core;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A RecyclerView adapter over groups (FilterBase) and their rows. items is what is shown: each
 * group followed, while it is expanded, by its rows. Every group starts expanded.
 */
public abstract class BaseAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_VALUE = 2;

    public List<FilterBase> groups;
    protected List<Object> items = new ArrayList<>();
    private final HashSet<FilterBase> collapsed = new HashSet<>();

    public BaseAdapter2(List groups) {
        this.groups = groups;
        rebuild();
    }

    private void rebuild() {
        items = new ArrayList<>();
        if (groups == null) return;
        for (FilterBase group : groups) {
            items.add(group);
            if (!collapsed.contains(group)) {
                items.addAll(group.getValuesSorted());
            }
        }
    }

    /**
     * Shows or hides the rows of the group at this adapter position; true when they are now
     * shown.
     */
    final boolean toggleGroup(int position) {
        if (position < 0 || position >= items.size() || !(items.get(position) instanceof FilterBase)) {
            return false;
        }
        FilterBase group = (FilterBase) items.get(position);
        boolean expand = collapsed.remove(group);
        if (!expand) {
            collapsed.add(group);
        }
        rebuild();
        notifyDataSetChanged();
        return expand;
    }

    public abstract ViewHolderBase onCreateGroupViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateValueViewHolder(ViewGroup parent);

    public abstract void onBindGroupViewHolder(ViewHolderBase holder, FilterBase group);

    public abstract void onBindValueViewHolder(RecyclerView.ViewHolder holder, Object value);

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof FilterBase ? TYPE_GROUP : TYPE_VALUE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            ViewHolderBase holder = onCreateGroupViewHolder(parent);
            holder.adapter = this;
            return holder;
        }
        return onCreateValueViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof FilterBase) {
            onBindGroupViewHolder((ViewHolderBase) holder, (FilterBase) item);
        } else {
            onBindValueViewHolder(holder, item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
