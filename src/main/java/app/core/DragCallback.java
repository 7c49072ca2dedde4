/*
 * Gives ItemTouchHelper the movement rules for rows of a DatabaseAdapter list. Rows whose item is
 * marked draggable may be dragged up or down and swiped toward start or end, and other rows cannot
 * move at all. Each drag step is passed to the adapter's onItemMove with the source and target
 * adapter positions.
 */
package app.core;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public final class DragCallback extends ItemTouchHelper.Callback {
    private final DatabaseAdapter adapter;

    public interface ItemMoveListener {
        boolean onItemMove(int fromPosition, int toPosition);
    }

    public DragCallback(DatabaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {

        int swipeFlags = 0;
        int dragFlags = swipeFlags;
        if(((DatabaseAdapter.DatabaseItemViewHolder)holder).item.draggable)
        {
            swipeFlags=48;
            dragFlags=3;
        }
        // Packs the flags as makeMovementFlags does: idle byte, swipe byte shifted 8, drag byte
        // shifted 16. For draggable rows 48 is START|END and 3 is UP|DOWN; for other rows
        // everything stays 0.
        return swipeFlags | dragFlags | swipeFlags << 8 | dragFlags << 16;
    }

    // moves the dragged item to the target position
    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        this.adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was accepted, so dragging continues from
        // the new position.
        return true;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder holder, int direction) {
    }

    public final boolean isItemDraggable(RecyclerView.ViewHolder holder) {
        // Reads the same draggable flag that getMovementFlags checks.
        return ((DatabaseAdapter.DatabaseItemViewHolder)holder).item.draggable;
    }

    public final void onChildDraw(RecyclerView recyclerView, RecyclerView.ViewHolder holder, float dX, float dY, boolean isCurrentlyActive) {
    }
}
