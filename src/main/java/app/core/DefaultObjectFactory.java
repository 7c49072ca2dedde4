/*
 * ObjectPool.Factory whose create returns a new PooledItem on every call.
 */
package app.core;

final class DefaultObjectFactory implements ObjectPool.Factory {

    DefaultObjectFactory() {
        super();
    }

    @Override
    public final Object create() {
        return new PooledItem<>();
    }
}
