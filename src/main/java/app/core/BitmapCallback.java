/*
 * Forwards a selected contact's category names to SmartListApp.addCategories for the target task's
 * holder, together with the width and height fixed at construction.
 */
package app.core;

final class BitmapCallback implements ListingLookup.Callback {
    private SmartListApp.CallCountTask target;
    private int width;
    private int height;

    BitmapCallback(SmartListApp.CallCountTask target, int width, int height) {
        this.target = target;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void onContactSelected(ContactHolder holder) {
        // A null holder is ignored.
        if (holder != null) {
            holder.getCategoryNames();
            SmartListApp.addCategories(holder.categoryNames, this.width, this.height, this.target.holder);
        }
    }
}
