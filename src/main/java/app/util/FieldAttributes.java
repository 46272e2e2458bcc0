/*
 * Read-only view of a single reflected field, exposing its declaring class, name, types,
 * annotations and modifiers, plus package-level access to its value.
 */
package app.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

public final class FieldAttributes {

    private final Field field;

    public FieldAttributes(Field field) {
        // A null field fails here, at construction, rather than on first use.
        Objects.requireNonNull(field);
        this.field = field;
    }

    public Class<?> getDeclaringClass() {
        return field.getDeclaringClass();
    }

    public String getName() {
        return field.getName();
    }

    public Type getGenericType() {
        return field.getGenericType();
    }

    public Class<?> getDeclaredClass() {
        return field.getType();
    }

    public <T extends Annotation> T getAnnotation(Class<T> annonation) {
        return field.getAnnotation(annonation);
    }

    public Collection<Annotation> getAnnotations() {
        return Arrays.asList(field.getAnnotations());
    }

    /**
     * True when any bit of the given mask is set; passing Modifier.STATIC | Modifier.TRANSIENT
     * matches a field that has either one.
     */
    public boolean hasModifier(int modifier) {
        return (modifier & field.getModifiers()) != 0;
    }

    Object getValue(Object obj) throws IllegalAccessException {
        return field.get(obj);
    }

    boolean isSynthetic() {
        return field.isSynthetic();
    }

}
