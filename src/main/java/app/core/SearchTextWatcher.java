package app.core;

import android.os.AsyncTask;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;
import java.util.Random;

/**
 * A {@link TextWatcher} on the search text of a {@link ListFragment}.
 * 
 * <p>Before the search text changes the <tt>TextWatcher</tt> cancels any pending
 * search. After it changes, it selects a random position matching the current filter
 * or, if there is none, starts a new {@link IndexLookupThread}.</p>
 * 
 * @see ListFragment 
 * @see IndexLookupThread
 *
 */
final class SearchTextWatcher implements TextWatcher {
  /** The controlling {@link ListFragment}. */
  private ListFragment owner;

  /**
   * Creates a <tt>TextWatcher</tt> for tracking changes to the search text view.
   * 
   * @param owner     the owning ListFragment
   */
  SearchTextWatcher(ListFragment owner) { this.owner = owner; }

  /**
   * @see TextWatcher#beforeTextChanged
   */
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Cancels an unfinished lookup before the text changes, so it cannot report on stale text.
		if (owner.adapter != null && owner.adapter.currentTask != null) {
			if (owner.adapter.currentTask.getStatus() != AsyncTask.Status.FINISHED)
				{
				owner.adapter.currentTask.cancel(true);
				}
			}
		}

  /**
   * @see TextWatcher#onTextChanged
   */
  public final void onTextChanged(CharSequence s, int start, int before, int count) {}

  /**
   * @see TextWatcher#afterTextChanged
   */
  public final void afterTextChanged(Editable s) {
		if (owner.adapter != null) {
			int idx = -1;
			ArrayList<Integer> matching = owner.adapter.getMatchIndexes();
			ArrayList<ValueWrapper> parents = owner.adapter.getGroups();
			ArrayList<Integer> allvals = new ArrayList<Integer>();
			if (parents != null) {
				for (ValueWrapper parent : parents) {
					// Gathers the list positions of every matching wrapper; a null array adds
					// nothing.
					int[] filterVals = owner.getCategoryIndexes(parent.index);
					if (filterVals != null) {
						for (int filterVal : filterVals)
							allvals.add(filterVal);
						}
					}
				// Picks one gathered position at random; with none, idx stays -1.
				if (allvals.size() > 0)
					idx = allvals.get((new Random()).nextInt(allvals.size()));
				}
			if (idx >= 0)
				owner.scrollFastBarTo(idx,true);
			// Without a search view, the lookup searches for the empty string.
			String srch = (owner.clearSearchText != null)? owner.clearSearchText.getText().toString(): "";
			// A background lookup starts only when no position could be selected from the filter.
			if (idx < 0) {
				IndexLookupThread task = new IndexLookupThread(owner,srch,matching);
				task.start();
				}
			}
		}
}
