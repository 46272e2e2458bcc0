/*
 * Derives new LiveData streams from a source through MediatorLiveData, so each result observes its
 * source only while the result itself has active observers. map turns every source value into one
 * mapped value. switchMap turns each source value into another LiveData and forwards that inner
 * stream's values, moving to a new inner stream whenever the mapper returns a different one.
 */
package app.util;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class LiveDataTransforms {
    private LiveDataTransforms() {}

    @MainThread
    public static <X, Y> LiveData<Y> map(@NonNull LiveData<X> source, @NonNull final Function<X, Y> mapper) {
        final MediatorLiveData<Y> result = new MediatorLiveData<>();
        result.addSource(source, new Observer<X>() {
            @Override
            public void onChanged(@Nullable X x) {
                // The mapper runs on every source emission, including null values, so it must
                // accept null.
                result.setValue(mapper.apply(x));
            }
        });
        return result;
    }

    @MainThread
    public static <X, Y> LiveData<Y> switchMap(@NonNull LiveData<X> source, @NonNull final Function<X, LiveData<Y>> mapper) {
        final MediatorLiveData<Y> result = new MediatorLiveData<>();
        result.addSource(source, new Observer<X>() {
            // The inner LiveData whose values are currently forwarded into result, or null before
            // the first emission and after the mapper returns null.
            LiveData<Y> currentSource;

            @Override
            public void onChanged(@Nullable X x) {
                LiveData<Y> mapped = mapper.apply(x);
                // Getting the same inner LiveData again keeps the existing subscription instead of
                // detaching and re-adding it.
                if (currentSource == mapped) {
                    return;
                }
                // The old inner stream is detached first so that a stale stream cannot overwrite
                // values from the new one.
                if (currentSource != null) {
                    result.removeSource(currentSource);
                }
                currentSource = mapped;
                // A null mapper result leaves result with no inner source, so result keeps its
                // last value until the source changes again.
                if (currentSource != null) {
                    result.addSource(currentSource, new Observer<Y>() {
                        @Override
                        public void onChanged(@Nullable Y y) {
                            result.setValue(y);
                        }
                    });
                }
            }
        });
        return result;
    }
}
