/*
 * Bounded queue that is also a tracker.Tracker, adding no members itself.
 */
package queue;

public interface TrackedBoundedQueue<T> extends BoundedQueue<T>, tracker.Tracker {
}
