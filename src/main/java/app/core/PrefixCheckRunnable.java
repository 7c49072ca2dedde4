/*
 * Scrolls the owner's list fragment to a position found by an index lookup. The scroll is marked
 * true only when the current search text still begins with the query that was looked up.
 */
package app.core;

final class PrefixCheckRunnable implements Runnable {
    private int position;
    private IndexLookupThread owner;

    PrefixCheckRunnable(IndexLookupThread owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void run() {
        // A negative position skips the text check and always scrolls with false.
        if (position >= 0) {
            ListFragment fragment = owner.fragment;
            String currentText = "";

            // When there is no clearSearchText view the text stays empty, so the prefix check
            // passes only for an empty query.
            if (fragment.clearSearchText != null) {
                currentText = fragment.clearSearchText.getText().toString();
            }

            String searchText = owner.query;
            if (currentText.startsWith(searchText)) {
                owner.fragment.scrollFastBarTo(position, true);
                return;
            }
        }

        owner.fragment.scrollFastBarTo(position, false);
    }
}
