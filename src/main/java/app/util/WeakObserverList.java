/*
 * Holds observers through weak references, so registering an object here does not keep it from
 * being garbage collected. Subclasses read the current observers with liveItems, which first drops
 * entries whose referent is gone and then returns strong references to the rest.
 */
package app.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class WeakObserverList<T> implements Observable<T> {

    protected List<WeakReference<T>> references;

    public WeakObserverList() {
        references = new ArrayList<>();
    }

    @Override
    public void add(T item) {
        synchronized(references) {
            // Equality is checked against live referents with equals, so an equal object that is
            // already registered is not added twice.
            if(!containsItem(item)) {
                WeakReference<T> weakRef = new WeakReference(item);
                references.add(weakRef);
            }
        }
    }

    @Override
    public void remove(T item) {
    }

    @Override
    public void clear() {
    }

    protected List<T> liveItems() {
        synchronized(references) {
            purgeCleared();
            List<T> items = new ArrayList<>();
            for(WeakReference<T> move: references) {
                T item = move.get();
                // A referent can still be collected between purgeCleared and get, so null is
                // skipped here too.
                if(item == null) {
                    continue;
                }
                items.add(item);
            }
            return items;
        }
    }

    private boolean containsItem(T item) {
        synchronized(references) {
            for(WeakReference<T> move: references) {
                T object = move.get();
                if(object == null) {
                    continue;
                }
                if(!object.equals(item)) {
                    continue;
                }
                return true;
            }
            return false;
        }
    }

    private void purgeCleared() {
        int cursor;
        synchronized(references) {
            cursor = 0;
            // Advances only when nothing was removed, because a removal shifts the next entry into
            // the current index; for [a, cleared, cleared, b] the list ends as [a, b].
            while (cursor < references.size()) {
                T item = references.get(cursor).get();
                if (item == null) {
                    references.remove(cursor);
                }
                else {
                    ++cursor;
                }
            }
        }
    }

}
