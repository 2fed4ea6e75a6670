package core;

/**
 * A collection of T; queue.Acceptor extends it. It declares no members, as nothing calls one.
 */
public interface Collection<T> {
}
