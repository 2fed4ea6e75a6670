/*
 * Minimal queue contract: offer and poll items, clear the queue, and test whether it is empty.
 */
package queue;

public interface SimpleQueue<T> {
    boolean offer(T item);

    void clear();

    T poll();

    boolean isEmpty();
}
