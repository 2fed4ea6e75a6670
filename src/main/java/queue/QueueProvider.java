package queue;

/**
 * Supplies a core.Queue of T through getQueue.
 */
public interface QueueProvider<T> {
    core.Queue<T> getQueue();
}
