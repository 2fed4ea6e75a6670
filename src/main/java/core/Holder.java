package core;

/**
 * A Holder of T; the queue interfaces extend it and their callers implement it.
 */
public interface Holder<T> {
}
