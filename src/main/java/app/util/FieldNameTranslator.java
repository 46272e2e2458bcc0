/*
 * Maps a reflected field to the name used for it.
 */
package app.util;

import java.lang.reflect.Field;

public interface FieldNameTranslator {

    String translateName(Field field);

}
