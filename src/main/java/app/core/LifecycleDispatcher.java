/*
 * Passes start, stop and destroy calls on to each registered image target. The targets sit in a
 * set backed by a WeakHashMap, so a target that nothing else references can drop out of the set
 * without being removed.
 */
package app.core;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

public final class LifecycleDispatcher implements Lifecycle {
  public final Set<ImageTarget<?>> listeners = Collections.newSetFromMap(new WeakHashMap<>());

  @Override
  public final void onStart() {
    // Loops over the result of Util.getSnapshot instead of the live set, so a target that
    // registers or unregisters during its callback does not change the loop while it runs.
    Iterator iterator = Util.getSnapshot(this.listeners).iterator();

    while(iterator.hasNext()) {
      ((ImageTarget)iterator.next()).onStart();
    }

  }

  @Override
  public final void onStop() {
    Iterator iterator = Util.getSnapshot(this.listeners).iterator();

    while(iterator.hasNext()) {
      ((ImageTarget)iterator.next()).onStop();
    }

  }

  @Override
  public final void onDestroy() {
    Iterator iterator = Util.getSnapshot(this.listeners).iterator();

    while(iterator.hasNext()) {
      ((ImageTarget)iterator.next()).onDestroy();
    }

  }
}
