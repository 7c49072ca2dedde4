package app.core;

final class BitmapCallback implements ContactLoader.Callback {
    private SmartListApp.CallCountTask target;
    private int width;
    private int height;

    BitmapCallback(SmartListApp.CallCountTask target, int width, int height) {
        this.target = target;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void onLoaded(ContactHolder holder) {
        // A null holder is ignored. The getCategoryNames result is discarded; the categoryNames
        // field is what gets bound.
        if (holder != null) {
            holder.getCategoryNames();
            SmartListApp.bindCategoryNames(holder.categoryNames, this.width, this.height, this.target.holder);
        }
    }
}
