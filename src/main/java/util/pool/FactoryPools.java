package util.pool;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.List;

/**
 * Provides factory methods for pools instances.
 * 用于工厂创建对象的工具类
 */
public final class FactoryPools {

  /**
   * Called by FactoryPool.release before an object goes back into the pool, so the next acquirer
   * gets no state left by the previous user.
   */
  public interface Resetter<T> {

    void reset(T object);
  }

  /**
   * Ignores its argument, which is why createPool can cast this single Object instance to a
   * Resetter of any type.
   */
  public static final Resetter<Object> NOOP_RESETTER = new Resetter<Object>() {

    @Override
    public void reset(Object object) { }
  };

  /**
   * FactoryPool casts the returned verifier to DefaultStateVerifier, so any other StateVerifier
   * makes acquire and release throw ClassCastException.
   */
  public interface Poolable {

    /**
     * {@link StateVerifier}是抽象类，有静态内部类
     *{@link util.pool.StateVerifier.DefaultStateVerifier} 继承了上者。
     * 下面的方法用于实例化 {@link Poolable}接口的对象时，返回所对应的静态内部类。
     *
     */
    StateVerifier getStateVerifier();
  }

  public interface Factory<T> {

    /** {@link ListFactory}会new一个List */
    T create();
  }

  /**
   * 根据传入参数创建一个池
   */
  @SuppressWarnings("unchecked")
  public static <T extends Poolable> Pools.Pool<T> createPool(int size, Factory<T> factory) {
    // The synchronized pool keeps at most size idle objects, and the pool may be shared across
    // threads.
    return wrapPool(new Pools.SynchronizedPool<T>(size), factory, (Resetter<T>) (Resetter<?>) NOOP_RESETTER);
  }

  /**
   * Wraps an existing {@link Pools.Pool}.
   */
  public static <T> Pools.Pool<T> wrapPool(Pools.Pool<T> pool, Factory<T> factory,
      Resetter<T> resetter) {
    return new FactoryPool<T>(pool, factory, resetter);
  }

  /**
   * Adds tracking to an existing {@link Pools.Pool}.
   */
  public static final class FactoryPool<T> implements Pools.Pool<T> {
    public final Pools.Pool<T> pool;//池
    public final Factory<T> factory;//生产工厂
    public final Resetter<T> resetter;//重启器

    public FactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    /**
     * 1、首先流程是 从池中得到对象，如果得不到则新建一个
     * 2、如果得到的对象所属类实现了 Poolable接口，则进行
     *     	((StateVerifier.DefaultStateVerifier) ((Poolable) instance).getStateVerifier()).isReleased = false;
     *     最后返回对象
     * 3、release(method)用于释放对象，将释放的对象回收到池中
     * 1、如果释放的对象所属类实现了Poolable接口，则进行
     * 		((StateVerifier.DefaultStateVerifier) ((Poolable) instance).getStateVerifier()).isReleased = true;
     * 2、调用 resetter 的 reset() 重置对象
     * 3、调用 Pools.Pool 的 release 放回池中
     */
    @SuppressWarnings("unchecked")
    @Override
    public T acquire() {
      // An empty pool returns null, so a new object comes from the factory instead.
      T result = pool.acquire();//调用实现是从池中获取一个对象
      if (result == null) {//如果是null，就新建一个对象
        result = factory.create();//根据生产工厂的create，这个create有子类的方法，可以不太一样。
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          //记录新建对象的类型
          Log.v("FactoryPools", new StringBuilder("Created new ").append(result.getClass()).toString());
        }
      }
      //对象实现了Poolable时，将其状态标记为未释放
      if (result instanceof Poolable) {
        ((StateVerifier.DefaultStateVerifier) ((Poolable) result).getStateVerifier()).isReleased = false;
      }
      return result;
    }

    @Override
    public boolean release(T instance) {
      // Marked released before reset, so throwIfRecycled fails for any holder still using it.
      if (instance instanceof Poolable) {//对象实现了Poolable时，将其状态标记为已释放
        ((StateVerifier.DefaultStateVerifier) ((Poolable) instance).getStateVerifier()).isReleased = true;
      }
      resetter.reset(instance);///调用方法，这个方法在内部实现，仅仅是将这个对象中的成员变量重置即可。
      // Returns false when the pool is already full; the object has still been reset and marked
      // released, and is then dropped.
      return pool.release(instance);//收回池中
    }
  }

  /**
   * 创建一个List的池
   * @param <T>
   * @return
   */
  public static <T> Pools.Pool<List<T>> createListPool() {
    return wrapPool(new Pools.SynchronizedPool<List<T>>(20),
            new ListFactory<T>(),
            new ListResetter<T>());
  }
}
