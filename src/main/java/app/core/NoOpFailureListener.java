/*
 * Shared singleton schedule callback that ignores the exception it is given, for callers that need
 * a callback but no response to one.
 */
package app.core;

final class NoOpFailureListener implements ScheduleCallback {
  private static final NoOpFailureListener instance = new NoOpFailureListener();

  private NoOpFailureListener() {
  }

  public static NoOpFailureListener getInstance() {
    return instance;
  }

  @Override
  public final void onSchedule(Exception faildMessage) {
  }
}
