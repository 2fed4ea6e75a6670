package core;

/**
 * A holder of T; queue.PoolSource gives one as its pool. It declares no members, as nothing calls one.
 */
public interface Holder<T> {
}
