/*
 * Builds pools that reuse objects from a queue sized at creation and fall back to a factory when
 * the queue yields nothing. acquire polls the queue, creates on a miss and marks Poolable items as
 * in use. release marks them released, runs the resetter, then offers the item back to the queue.
 */
package app.core;

import android.util.Log;

public final class FactoryPools {
	private static final NoOpConsumer resetter;

	static {
		// One shared resetter instance, reused by every pool that newPool builds.
		resetter = new NoOpConsumer();
	}

	public static FactoryPools.FactoryPool newPool(int maxSize, FactoryPools.Factory factory) {
		ObjectQueue pool = new ObjectQueue<Object>(maxSize);
		NoOpConsumer noOp = resetter;
		return new FactoryPools.FactoryPool(pool, factory, noOp);
	}

	public static FactoryPool newDefaultPool() {
		// The default pool uses a queue sized 20, with lists from ArrayListSupplier reset by
		// ListResetter on release.
		ObjectQueue pool = new ObjectQueue<Object>(20);
		ArrayListSupplier arrayListSupplier = new ArrayListSupplier();
		ListResetter listResetter = new ListResetter();
		return new FactoryPools.FactoryPool(pool, arrayListSupplier, listResetter);
	}

	public static final class FactoryPool<T> implements Pool<T> {
		private final ObjectQueue pool;
		private final Factory<T> factory;
		private final Resetter<T> resetterRef;

		FactoryPool(ObjectQueue pool, Factory factory, Resetter resetter) {
			this.pool = pool;
			this.factory = factory;
			this.resetterRef = resetter;
		}

		@Override
		public final T acquire() {
			Object item = pool.poll();
			if (item == null) {
				item = factory.create();
				if (Log.isLoggable("FactoryPools", 2)) {
				}
			}
			if (item instanceof Poolable) {
				((Poolable) item).getStateVerifier().setReleased(false);
			}
			return (T) item;
		}

		@Override
		public final boolean release(T o) {
			if (o instanceof Poolable) {
				((Poolable) o).getStateVerifier().setReleased(true);
			}
			resetterRef.reset(o);
			// The boolean comes straight from the queue's offer, and the resetter has already run
			// even if the item is not taken back.
			return pool.offer(o);
		}
	}

	public interface Poolable {
		ReleaseGuard.Default getStateVerifier();
	}

	public interface Resetter<T> {
		void reset(T error);
	}

	public interface Factory<T> {
		T create();
	}

}
