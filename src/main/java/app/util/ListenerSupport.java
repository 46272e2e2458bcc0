/*
 * Thread-safe listener list in which every operation locks the list itself; callers notify
 * listeners by iterating a copy taken from snapshot.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;

public abstract class ListenerSupport<T> implements Observable<T> {

    public List<T> items = null;

    public ListenerSupport() {
        items = new ArrayList<>();
    }

    @Override
    public void add(T item) {
        synchronized(items) {
            // Listeners equal by equals are not added twice, so each listener is notified once per
            // event.
            if(!items.contains(item)) {
                items.add(item);
            }
        }
    }

    @Override
    public void remove(T item) {
        synchronized(items) {
            if(items.contains(item)) {
                items.remove(item);
            }
        }
    }

    @Override
    public void clear() {
        synchronized(items) {
            items.clear();
        }
    }

    public List<T> snapshot() {
        synchronized(items) {
            return new ArrayList<>(items);
        }
    }

}
