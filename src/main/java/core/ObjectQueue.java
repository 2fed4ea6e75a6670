package core;

/**
 * A queue of T objects; queue.ObjectQueueProvider supplies one. It declares no members, as nothing calls one.
 */
public interface ObjectQueue<T> {
}
