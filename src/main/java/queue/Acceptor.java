/*
 * Collection from core that also tests single items through accepts.
 */
package queue;

public interface Acceptor<T> extends core.Collection<T> {
    boolean accepts(T item);
}
