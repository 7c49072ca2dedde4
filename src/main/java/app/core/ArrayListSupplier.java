/*
 * Pool factory whose create call returns a new empty ArrayList every time.
 */
package app.core;

import java.util.ArrayList;

final class ArrayListSupplier implements FactoryPools.Factory {

    @Override
    public final Object create() {
        return new ArrayList<>();
    }
}
