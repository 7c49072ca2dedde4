/*
 * An abstract base that requires each subclass to implement a no-argument update method.
 */
package app.core;

public abstract class Updatable {
  public abstract void update();
}
