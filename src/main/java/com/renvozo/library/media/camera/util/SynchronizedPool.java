package com.renvozo.library.media.camera.util;

/**
 * A synchronized simple {@link androidx.core.util.Pools.Pool} implementation that holds a
 * fixed maximum number of objects.
 */
public class SynchronizedPool<T> implements androidx.core.util.Pools.Pool<T> {
    /**
     * The fields are public, and contains does not lock. Code that reads items or size must hold
     * lock, as release does.
     */
    public final Object lock = new Object();
    public final Object[] items;
    public int size;

    /**
     * Creates a new instance.
     *
     * @param maxPoolSize  pool max pool size
     */
    public SynchronizedPool(int maxPoolSize) {
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.items = new Object[maxPoolSize];
    }

    @Override
    public T acquire() {
        synchronized (this.lock) {
            // Last in, first out: returns the most recently released instance, or null when the
            // pool is empty.
            if (this.size > 0) {
                final int lastPooledIndex = this.size - 1;

                T instance = (T) this.items[lastPooledIndex];
                // Clear the slot so the pool no longer holds a reference to the handed-out
                // instance.
                this.items[lastPooledIndex] = null;
                this.size--;

                return instance;
            }
            return null;
        }
    }

    /**
     * return the lock object
     * which used to synchronize
     * @return the lock object
     */
    public Object getLock() {
        return this.lock;
    }

    @Override
    public boolean release(T instance) {
        synchronized (this.lock) {
            // Identity comparison. Releasing an instance that is already pooled returns false
            // instead of storing it twice.
            if (this.contains(instance)) {
                return false;
            }

            if (this.size < this.items.length) {
                this.items[this.size] = instance;
                this.size++;
                return true;
            }

            // The pool is full, so the instance is not kept.
            return false;
        }
    }

    public final boolean contains(T instance) {
        for (int i = 0; i < this.size; i++) {
            if (this.items[i] == instance) {
                return true;
            }
        }
        return false;
    }
}
