package app.core;

import java.util.concurrent.TimeUnit;

/** A timeout that ignores every setting and never fires. */
final class NoOpTimeout extends IoTimeout {
  /**
   * Settings are discarded so that this instance never gains a limit.
   */
  @Override public final IoTimeout timeout(long timeout, TimeUnit unit) {
    return this;
  }

  @Override public final IoTimeout deadline(long duration) {
    return this;
  }

  /**
   * Never throws, so anything guarded by this timeout can wait without bound.
   */
  @Override public final void throwIfReached() {
  }
}
