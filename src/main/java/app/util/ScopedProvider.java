package app.util;

import android.support.annotation.NonNull;

@Deprecated
public interface ScopedProvider extends LifecycleOwner {

    @NonNull
    LifecycleRegistry get();

}
