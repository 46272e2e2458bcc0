/*
 * Method annotation that is kept at run time, so reflection can read the ScanEvents.ScanCallback
 * value it carries.
 */
package app.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value=RetentionPolicy.RUNTIME)
@Target(value=ElementType.METHOD)
public @interface ScanTag {
    ScanEvents.ScanCallback callback();
}
