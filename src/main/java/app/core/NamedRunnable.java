package app.core;

/**
 * A {@link Runnable} that names the running thread while it runs.
 *
 */
public abstract class NamedRunnable implements Runnable {
  /** The current name of this runnable. */
  private String name;

  /** Creates a new runnable with the supplied name. */
  public NamedRunnable(String format, Object... args) {
    // The name is formatted once here, not on each run.
    this.name = Dispatcher.format(format, args);
  }

  /** Runs {@link #execute()} with the current thread renamed to this runnable's name. */
  @Override public final void run() {
    String oldName = Thread.currentThread().getName();
    Thread.currentThread().setName(this.name);
    try {
      execute();
    } finally {
      // Restores the old name even when execute throws, so a reused thread does not keep this
      // name.
      Thread.currentThread().setName(oldName);
    }
  }

  public abstract void execute();
}
