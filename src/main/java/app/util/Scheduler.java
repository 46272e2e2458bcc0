/*
 * Contract for running a tick callback once or periodically after a delay, with cancellation.
 */
package app.util;

public interface Scheduler extends Service {

    boolean scheduleOnce(int delay, TickListener callback);
    boolean schedulePeriodic(int delay, int period, TickListener callback);

    void cancel();

    boolean isRunning();

}
