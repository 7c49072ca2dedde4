/*
 * Produces a list of strings for the given ad request options.
 */
package app.core;

import java.util.List;

public interface ListSource {
	List<String> list(AdRequestOptions options);
}
