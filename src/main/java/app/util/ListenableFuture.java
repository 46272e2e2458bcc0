/*
 * A Future that also accepts a listener to run on a given executor.
 */
package app.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ListenableFuture<V> extends Future<V> {

    void addListener(Runnable listener, Executor executor);
}
