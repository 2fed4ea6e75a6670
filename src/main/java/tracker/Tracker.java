package tracker;

/**
 * Marks a type that tracks; TrackedBoundedQueue extends it.
 */
public interface Tracker {
}
