/*
 * Supplies a core.Holder of T as the pool through getPool.
 */
package queue;

import core.Holder;

public interface PoolSource<T> {
    Holder<T> getPool();
}
