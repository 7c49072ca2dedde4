package app.core;

import android.view.View;

/**
 * Class to provide a listener for search focus changes
 *
 * <p>
 * This class provides a listener for search focus changes to expand and contract the app bar.
 * </p>
 */
final class SearchFocusChangeListener implements View.OnFocusChangeListener
{
    /**
     * The fragment whose views we are manipulating
     */
    final ListFragment owner;

    /**
     * Listener for search focus changes
     *
     * @param owner The fragment whose views we are manipulating
     */
    SearchFocusChangeListener(ListFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus)
    {
        // Gaining focus collapses the app bar with animation, and losing focus expands it again.
        if (hasFocus)
        {
            owner.appBar.setExpanded(false, true);
        }
        else
        {
            owner.appBar.setExpanded(true, true);
            // Posting defers the runnable until the focus change is handled; it is skipped when
            // there is no content view.
            if (owner.rootView != null) {
                owner.rootView.post(new FocusLostRunnable(this));
            }
        }
    }
}
