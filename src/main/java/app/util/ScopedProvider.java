/*
 * Deprecated lifecycle owner that must return a non-null LifecycleRegistry from get.
 */
package app.util;

import android.support.annotation.NonNull;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;

@Deprecated
public interface ScopedProvider extends LifecycleOwner {

    @NonNull
    LifecycleRegistry get();

}
