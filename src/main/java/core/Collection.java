package core;

/**
 * A Collection of T; the queue interfaces extend it and their callers implement it.
 */
public interface Collection<T> {
}
