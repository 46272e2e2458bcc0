/*
 * Contract for a startable, stoppable queue that delivers enqueued values to listeners, optionally
 * at the front.
 */
package app.util;

public interface QueueController extends Service, Observable<QueueListener> {

    boolean start();
    void stop();

    boolean isRunning();

    void enqueue(Object value, boolean priority);

}
