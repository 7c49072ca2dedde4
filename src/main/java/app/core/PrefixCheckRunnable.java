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
        // A negative position always reports false.
        if (position >= 0) {
            ListFragment fragment = owner.fragment;
            // A null search input counts as empty text, so only an empty query matches it.
            String currentText = "";

            if (fragment.searchInput != null) {
                currentText = fragment.searchInput.getText().toString();
            }

            String searchText = owner.query;
            // The prefix test is case-sensitive, and an empty query always matches.
            if (currentText.startsWith(searchText)) {
                owner.fragment.setPrefixMatch(position, true);
                return;
            }
        }

        owner.fragment.setPrefixMatch(position, false);
    }
}
