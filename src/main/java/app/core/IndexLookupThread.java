/*
 * Background thread that reads each of the first ten record positions from the fragment's
 * ContactFile and checks whether the banner controller holds that record's mode. The first match's
 * mode becomes checkedId. The result goes to the activity's UI thread in a PrefixCheckRunnable,
 * even when no scan ran.
 */
package app.core;

import java.util.ArrayList;

final class IndexLookupThread extends Thread {
    final ListFragment fragment;
    final String query;
    private ArrayList positions;
    IndexLookupThread(ListFragment fragment, String query, ArrayList positions) {
        this.fragment = fragment;
        this.query = query;
        this.positions = positions;
    }
    @Override
    public final void run() {
        int checkedId = -1;
        // A null query, a query of two characters or fewer, or null positions skips the scan, so
        // -1 is posted.
        if (this.query != null && this.query.length() > 2 && this.positions != null) {
            AppSession adClient = SmartListApp.getAdClient();
            int i = 0;
            while (i < this.positions.size() && i < 10) {
                ContactFile contacts = fragment.model.db;
                int position = (Integer) positions.get(i);

                LookupResult state = new LookupResult();
                int codec = -1;
                // A negative position or a null result from readRecord leaves codec at -1.
                if (position >= 0) {
                    LookupResult codecState = contacts.readRecord(position, state);
                    if (codecState != null)
                        codec = codecState.mode;
                }

                // A null bannerController means no position can match, so the loop runs until one
                // of its limits stops it.
                boolean exist = adClient.bannerController != null && adClient.bannerController.indexOfId(codec) != -1;
                if (exist) {
                    ContactFile contacts1 = fragment.model.db;
                    int position1 = (Integer) positions.get(i);

                    LookupResult state1 = new LookupResult();
                    if (position1 >= 0) {
                        LookupResult codecState = contacts1.readRecord(position1, state1);
                        if (codecState != null)
                            checkedId = codecState.mode;
                    } else {
                        checkedId = -1;
                    }
                    // The loop stops at the first matching position, so later positions are never
                    // read.
                    break;
                }
                i++;
            }
        }
        fragment.getActivity().runOnUiThread(new PrefixCheckRunnable(this, checkedId));
    }
}
