package app.pool;

import android.util.Log;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SimplePool;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for creating instances of {@link Pool}.
 */
public final class FactoryPools {
  /**
   * One shared instance serves every type. Its reset ignores the argument, so the unchecked cast
   * in noOpResetter cannot fail at runtime.
   */
  public static final Resetter<Object> NOOP_RESETTER = new Resetter<Object>() {
    @Override
    public void reset(Object object) {
      // Do nothing.
    }
  };

  public interface Factory<T> {
    /**
     * Returns a new instance.
     */
    T create();
  }

  public interface Resetter<T> {
    /**
     * Resets the given object to be returned in a subsequent {@link Pool#acquire()}.
     *
     * <p> Resetting includes both removing any fields that were set on the object and changing any
     * fields that were initialized in the constructor to their default values. For example, if a
     * pool acquires instances of {@link java.util.List}, then {@code reset} might call
     * {@link java.util.List#clear()}.
     *
     * @param object The object to reset.
     */
    void reset(T object);
  }

  /**
   * An object whose recycled state is tracked by a {@link StateVerifier}.
   */
  public interface Poolable {
    /**
     * The returned verifier can be used to verify all the states of the implementing object.
     */
    StateVerifier getVerifier();
  }

  /**
   * Wraps an existing pool, using a resetter that does nothing.
   */
  public static <T extends Poolable> Pool<T> createPool(Pool<T> pool, Factory<T> factory) {
    // T must implement Poolable here, so every object passing through the returned pool has its
    // verifier updated on both acquire and release.
    return wrapPool(pool, factory, FactoryPools.<T>noOpResetter());
  }

  /**
   * Returns a wrapped version of the given pool that automatically sets
   * {@link Poolable}'s {@link StateVerifier}s.
   *
   * @param factory  Used to create new instances on calls to {@link Pool#acquire()} when the pool
   *                 is empty.
   * @param resetter Used to reset instances before they are re-added to the pool.
   * @see #createPool(Pool, Factory)
   */
  public static <T> Pool<T> wrapPool(
      Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
    // wrapPool accepts any T. Only instances that implement Poolable get their verifier updated.
    return new FactoryPool<>(pool, factory, resetter);
  }

  @SuppressWarnings("unchecked")
  public static <T> Resetter<T> noOpResetter() {
    // The same object is returned for every T. This works only because NOOP_RESETTER never reads
    // or casts its argument.
    return (Resetter<T>) NOOP_RESETTER;
  }

  /**
   * b() returns a reused or newly created instance. It returns null only if factory.create() does.
   * a(o) marks the object as recycled, resets it, then hands it to the wrapped pool.
   */
  public static final class FactoryPool<T> implements Pool<T> {
    public final Factory<T> factory;
    public final Pool<T> pool;
    public final Resetter<T> resetter;

    public FactoryPool(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override public T acquire() {
      // A null from the wrapped pool means there is nothing to reuse, so a fresh instance is
      // created below.
      T result = pool.acquire();
      if (result == null) {
        result = factory.create();
        // This is logged only when verbose logging is on for the tag. If the factory returned
        // null, the getClass() call would throw.
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      // This runs for both reused and freshly created instances, so callers always receive an
      // object marked as not recycled.
      if (result instanceof Poolable) {
        ((Poolable) result).getVerifier().setRecycled(false /*isReleased*/);
      }
      return result;
    }

    @Override public boolean release(T o) {
      // The object is marked recycled before reset and before the wrapped pool sees it. It stays
      // marked even if the pool refuses it, so later use through a stale reference fails
      // throwIfRecycled.
      if (o instanceof Poolable) {
        ((Poolable) o).getVerifier().setRecycled(true /*isReleased*/);
      }
      // Reset runs on every release, whatever the wrapped pool then does. The caller must not keep
      // using o after this call.
      resetter.reset(o);
      return pool.release(o);
    }
  }

  /**
   * Creates a pool backed by a {@link SimplePool} of size {@code maxPoolSize}.
   */
  public static <T extends Poolable> Pool<T> createBoundedPool(int maxPoolSize, Factory<T> factory) {
    // maxPoolSize is passed to SimplePool unchanged.
    return createPool(new SimplePool<T>(maxPoolSize), factory);
  }

  /**
   * Returns a new list pool of size 20.
   */
  public static <T> Pool<List<T>> createDefaultListPool() {
    // The value 20 is the maxPoolSize argument.
    return createListPool(20 /*size*/);
  }

  public static <T> Pool<List<T>> createListPool(int maxPoolSize) {
    return wrapPool(
        new SimplePool<List<T>>(maxPoolSize),
        // lists are created with new ArrayList<>()
        new Factory<List<T>>() {
          @Override public List<T> create() {
            return new ArrayList<>();
          }
        },
        // lists are reset to be reused by clearing their elements
        new Resetter<List<T>>() {
          @Override public void reset(List<T> object) {
            // ArrayList.clear() drops the elements but keeps the backing array, so a reused list
            // keeps its grown capacity.
            object.clear();
          }
        });
  }
}
