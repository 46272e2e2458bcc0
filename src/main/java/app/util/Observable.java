/*
 * Minimal add, remove and clear contract for a collection of observers.
 */
package app.util;

public interface Observable<T> {

    void add(T item);
    void remove(T item);
    void clear();

}
