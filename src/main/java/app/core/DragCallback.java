package app.core;

public final class DragCallback extends DragHelper.Callback {
    private final DatabaseAdapter adapter;

    public interface ItemMoveListener {
        boolean move(int fromPosition, int toPosition);
    }

    public DragCallback(DatabaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final int getMovementFlags(ContactRecyclerView.ViewHolder holder) {

        int swipeFlags = 0;
        int dragFlags = swipeFlags;
        if(((DatabaseAdapter.ViewHolder)holder).item.draggable)
        {
            swipeFlags=48;
            dragFlags=3;
        }
        // The result is 0 when the item is not draggable. Otherwise 48|3 | 48<<8 | 3<<16 = 51 +
        // 12288 + 196608 = 208947.
        return swipeFlags | dragFlags | swipeFlags << 8 | dragFlags << 16;
    }

    // moves the dragged item to the target position
    @Override
    public final boolean onMove(ContactRecyclerView.ViewHolder source, ContactRecyclerView.ViewHolder target) {
        // Positions are read at the moment of the move, and the method always reports the move as
        // accepted.
        this.adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public final boolean isItemDraggable(ContactRecyclerView.ViewHolder holder) {
        return ((DatabaseAdapter.ViewHolder)holder).item.draggable;
    }

    @Override
    public final void onChildDraw(ContactRecyclerView recyclerView, ContactRecyclerView.ViewHolder holder, float dX, float dY, boolean isCurrentlyActive) {
    }
}
