/*
 * Exposes LiveData's protected postValue and setValue as public, so any holder can push values to
 * observers.
 */
package app.util;

import android.arch.lifecycle.LiveData;

public class ObservableLiveData<T> extends LiveData<T> {

    @Override
    public void postValue(T value) {
        super.postValue(value);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
