package app.util;

/**
 * The second overload narrows the lookup by an extra context class.
 */
public interface ServiceLocator {

    Service select(Class<?> type);
    Service select(Class<?> type, Class<?> context);

}
