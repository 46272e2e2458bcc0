/*
 * Marker subtype of Service that adds no methods.
 */
package app.util;

public interface SingletonService extends Service {
}
