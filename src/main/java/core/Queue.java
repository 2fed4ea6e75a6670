package core;

/**
 * A queue of T; queue.QueueProvider supplies one. It declares no members, as nothing calls one.
 */
public interface Queue<T> {
}
