/*
 * Executor that runs each task at once, synchronously, on the calling thread.
 */
package app.core;

import java.util.concurrent.Executor;

final class DirectExecutor implements Executor {
   @Override
   public final void execute(Runnable runnable) {
      runnable.run();
   }
}
