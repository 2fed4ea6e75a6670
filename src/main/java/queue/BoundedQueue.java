/*
 * Simple queue that adds trim, which takes a limit and returns an int.
 */
package queue;

public interface BoundedQueue<T> extends SimpleQueue<T> {
    int trim(int limit);
}
