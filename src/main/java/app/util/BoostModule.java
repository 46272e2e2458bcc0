/*
 * Lifecycle contract: init prepares a module's state and release tears it down.
 */
package app.util;

public interface BoostModule {
    void init();

    void release();
}
