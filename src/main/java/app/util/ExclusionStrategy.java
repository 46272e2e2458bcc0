/*
 * Declares two skip tests, one over a field's attributes and one over a class.
 */
package app.util;

public interface ExclusionStrategy {

    boolean shouldSkipField(FieldAttributes fieldAttributes);
    boolean shouldSkipClass(Class<?> clazz);

}
