package app.core;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Runs after the list lost the focus: puts the keyboard away.
 */
final class FocusLostRunnable implements Runnable {
    private final SearchFocusChangeListener listener;

    FocusLostRunnable(SearchFocusChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ListFragment owner = listener.owner;
        if (owner.getActivity() == null || owner.rootView == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(owner.rootView.getWindowToken(), 0);
    }
}
