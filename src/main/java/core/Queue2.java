package core;

/**
 * A Queue2 of T; the queue interfaces extend it and their callers implement it.
 */
public interface Queue2<T> {
}
