/*
 * Contract for starting a one-shot worker with a callback, stopping it and checking its state.
 */
package app.util;

public interface WorkerController extends Service {

    void stop();

    boolean start(WorkerCallback callback);
    boolean isRunning();

}
