/*
 * Routes messages posted to this handler onto a SearchAdapter, choosing the action by
 * message.what. Code 1 adds a match at arg1, codes 2 and 12 call selectAndRefresh with the current
 * result count (false and true), and 11 resets the adapter. Code 99 restores the full count. Every
 * branch does nothing while the adapter field is null, and unknown codes are ignored.
 */
package app.core;

import android.os.Handler;
import android.os.Message;

final class AdapterHandler extends Handler {
    private SearchAdapter adapter;

    AdapterHandler(SearchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == 1) {
            if (this.adapter != null) {
                this.adapter.addMatch(message.arg1);
            }
        } else if (message.what == 2) {
            if (this.adapter != null) {
                this.adapter.selectAndRefresh(this.adapter.resultCount, false);
            }
        } else if (message.what == 11) {
            if (this.adapter != null) {
                this.adapter.reset();
            }
        } else if (message.what == 12) {
            if (this.adapter != null) {
                this.adapter.selectAndRefresh(this.adapter.resultCount, true);
            }
        } else if (message.what == 99 && this.adapter != null) {
            // For code 99 the selection returns to position 0 and both counts are set to the
            // database count, so a count of 40 gives totalCount 40 and resultCount 40 before the
            // redraw.
            SearchAdapter searchAdapter = this.adapter;
            searchAdapter.selectedPosition = 0;
            searchAdapter.totalCount = searchAdapter.database.count;
            searchAdapter.resultCount = searchAdapter.totalCount;
            searchAdapter.notifyDataSetChanged();
        }
    }
}
