package observer;

/**
 * Marks a type that observes; MutableQueue extends it.
 */
public interface Observer {
}
