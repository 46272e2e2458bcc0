/*
 * Contract for objects that expose a long priority value.
 */
package app.util;

public interface Prioritized {
    long getPriority();
}
