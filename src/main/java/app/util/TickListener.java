/*
 * Callback invoked on each scheduler tick.
 */
package app.util;

public interface TickListener {

    void onTick();

}
