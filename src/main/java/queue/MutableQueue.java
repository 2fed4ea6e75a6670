/*
 * Bounded queue that is also an observer.Observer, adding no members itself.
 */
package queue;

public interface MutableQueue<T> extends BoundedQueue<T>, observer.Observer {
}
