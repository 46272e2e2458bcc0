/*
 * Keeps one static service registry for the process. init binds each service interface to its
 * implementation classes, and getServiceLocator hands out that registry for lookups. isInitialized
 * reports whether init has run.
 */
package app.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the process-wide service registry; BoostApplication binds the services at start-up.
 */
public final class AppContainer {

    private static final Registry registry = new Registry();
    /**
     * Volatile so that a thread which did not call init sees the flag once init has set it, after
     * both registrations are in place.
     */
    private static volatile boolean initialized;

    private AppContainer() {
    }

    public static ServiceLocator getServiceLocator() {
        return registry;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init() {
        registry.register(CpuTempProvider.class, CpuTempProvider.class);
        registry.register(DirScanService.class, DirScanService.JavaImpl.class);
        initialized = true;
    }

    private static class Registry extends AbstractServiceLocator {
        Registry() {
            entries = new ConcurrentHashMap<>();
        }

        /** The first implementation is the default one. */
        void register(Class<? extends Service> serviceClass, Class<?>... implementations) {
            entries.put(serviceClass, new ServiceEntry(implementations, new Service[implementations.length]));
        }
    }
}
