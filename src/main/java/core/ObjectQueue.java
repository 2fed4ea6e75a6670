package core;

/**
 * A ObjectQueue of T; the queue interfaces extend it and their callers implement it.
 */
public interface ObjectQueue<T> {
}
