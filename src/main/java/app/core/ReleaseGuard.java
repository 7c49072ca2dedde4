/*
 * Guard whose checkReleased throws IllegalStateException once the Default implementation has been
 * marked released.
 */
package app.core;

public abstract class ReleaseGuard {

  /**
   * Because the constructor is private, only nested classes can extend this type.
   */
  private ReleaseGuard() {}

  public abstract void checkReleased();

  abstract void setReleased(boolean released);
  
  public static final class Default extends ReleaseGuard {
    /**
     * Volatile so a release set on one thread is seen by checkReleased on another.
     */
    private volatile boolean released;

    @Override
    public void checkReleased() {
      if (released) {
        throw new IllegalStateException("Already released");
      }
    }

    @Override
    void setReleased(boolean released) {
      this.released = released;
    }
  }
}
