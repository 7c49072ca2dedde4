/*
 * Resetter that empties a pooled object, which must be a List.
 */
package app.core;

import java.util.List;

final class ListClearer implements FactoryPools.Resetter {
    final public void reset(Object ob) {
        List list = (List) ob;
        list.clear();
    }
}
