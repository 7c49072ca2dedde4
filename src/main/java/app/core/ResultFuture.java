/*
 * Combines Future and ImageTarget for the same result type and adds no members of its own.
 */
package app.core;

import java.util.concurrent.Future;

public interface ResultFuture<R> extends Future<R>, ImageTarget<R> {
}
