/*
 * Supplies a core.ObjectQueue of T through getObjectQueue.
 */
package queue;

public interface ObjectQueueProvider<T> {
    core.ObjectQueue<T> getObjectQueue();
}
