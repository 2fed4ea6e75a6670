package core;

/**
 * A Queue of T; the queue interfaces extend it and their callers implement it.
 */
public interface Queue<T> {
}
