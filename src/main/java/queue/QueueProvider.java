package queue;

/**
 * Supplies a core.Queue2 of T through getQueue.
 */
public interface QueueProvider<T> {
    core.Queue2<T> getQueue();
}
