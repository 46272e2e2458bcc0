/*
 * Single-method predicate deciding whether a value of type T is accepted.
 */
package app.util;

public interface Filter<T> {
    boolean accept(T value);
}
