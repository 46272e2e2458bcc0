/*
 * Looks up Service instances by class, optionally with a context class, and reaches the
 * process-wide locator through static helpers.
 */
package app.util;

public interface ServiceLocator {

    Service getInstance(Class<?> type);
    Service getInstance(Class<?> type, Class<?> context);

    /**
     * Shorthand for the single-argument lookup.
     */
    default Service getService(Class<?> type) {
        return getInstance(type);
    }

    /** The process-wide registry that BoostApplication sets up. */
    static ServiceLocator getInstance() {
        return AppContainer.getServiceLocator();
    }

    static boolean isAvailable() {
        return AppContainer.isInitialized();
    }

}
