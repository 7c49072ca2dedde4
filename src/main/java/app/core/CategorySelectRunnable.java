/*
 * Applies a deferred selection to a CategorySpinner that sits in a chain of linked spinners, where
 * each spinner may have an owner above it and a sibling below it. When the chosen position is
 * above 0 and there is no sibling, the item goes to the listener and an analytics event is logged.
 * When there is a sibling, it is refreshed and then, depending on how many items it now holds, it
 * is hidden, has its single item auto-chosen, or is opened for the user to pick from.
 */
package app.core;

import android.view.View;

final class CategorySelectRunnable implements Runnable {
    private CategorySpinner spinner;
    private int position;

    CategorySelectRunnable(CategorySpinner spinner, int position) {
        this.spinner = spinner;
        this.position = position;
    }

    @Override
    public final void run() {
        this.spinner.setSelectedIndex(position);
        // Position 0 is not treated as a choice (the sibling's count below likewise drops its
        // first entry), so choosing it only updates the index.
        if (this.position <= 0) return;
        if (this.spinner.sibling == null) {
            if (this.spinner.listener != null)
                this.spinner.listener.onItemChosen((DisplayValue)this.spinner.adapter.getItem(this.position));
            // The label starts with the owner's chosen text and " | " unless there is no owner or
            // the owner is at index 0; for example, owner "Food" and item "Pizza" give "Food |
            // Pizza".
            String label = this.spinner.owner == null || this.spinner.owner.selectedIndex == 0 ? "" : ((DisplayValue)this.spinner.owner.adapter.getItem(this.spinner.owner.selectedIndex)).getText() + " | ";
            label += String.valueOf(((DisplayValue)this.spinner.adapter.getItem(this.position)).getText());
            FeatureFlags.sendEvent(this.spinner.getContext(), "Yellow Pages Category Selected", label, "Yellow Pages");
        } else {
            this.spinner.sibling.adapter.refresh();
            // The sibling is refreshed and reset to index 0 before its item count is read, so the
            // count reflects this spinner's new selection.
            this.spinner.sibling.setSelectedIndex(0);
            CategorySpinner s = this.spinner.sibling.sibling;
            // The count leaves out the sibling's first entry, so an adapter holding 3 entries
            // gives 2.
            int itemCount = this.spinner.sibling.adapter.getCount() - 1;
            // The spinner after the sibling stays visible only when the sibling has exactly one
            // item, which is then chosen automatically below.
            if (s != null && itemCount != 1) s.setVisibility(View.GONE);
            if (itemCount == 0) {
                this.spinner.sibling.setVisibility(View.GONE);
                if (this.spinner.listener != null)
                    this.spinner.listener.onItemChosen((DisplayValue)this.spinner.adapter.getItem(this.position));
                if (this.spinner.owner != null) {
                    // In this path the event label is only this spinner's item text, and it is
                    // sent only when an owner exists and has a non-zero selection.
                    if (this.spinner.owner.selectedIndex != 0) {
                        String label = String.valueOf(((DisplayValue)this.spinner.adapter.getItem(this.position)).getText());
                        FeatureFlags.sendEvent(this.spinner.getContext(), "Yellow Pages Category Selected", label, "Yellow Pages");
                    }
                }
            } else if (itemCount == 1) {
                this.spinner.sibling.setVisibility(View.VISIBLE);
                this.spinner.sibling.adapter.refresh();
                this.spinner.sibling.setSelectedIndex(1);
                if (this.spinner.listener != null)
                    this.spinner.listener.onItemChosen((DisplayValue) this.spinner.sibling.adapter.getItem(1));
                ((DisplayValue)this.spinner.adapter.getItem(this.position)).getText();
            } else if (itemCount > 1) {
                this.spinner.sibling.setVisibility(View.VISIBLE);
                this.spinner.sibling.adapter.refresh();
                this.spinner.sibling.performClick();
            }
        }
    }
}
