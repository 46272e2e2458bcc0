/*
 * Receives start and finish notifications from a worker run.
 */
package app.util;

public interface WorkerCallback {

    void onStart();
    void onFinish();

}
