/*
 * Clamps a negative size to 0 before building the ArrayDeque, which still grows as items arrive.
 */
package io;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Helpers for the io streams.
 */
final class Util {
    private Util() {
    }

    /** A queue for a pool; its size grows from the given initial capacity. */
    static <T> Queue<T> createQueue(int size) {
        return new ArrayDeque<>(Math.max(size, 0));
    }
}
