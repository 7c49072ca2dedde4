/*
 * Receives a string list when it becomes ready and again when it changes.
 */
package app.core;

import java.util.List;

public interface StringListCallback {
	public void onListReady(List<String> list);
	public void onListUpdated(List<String> list);
}
