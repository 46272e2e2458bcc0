/*
 * Empty package-private marker interface, restricted to its library group by RestrictTo.
 */
package app.util;

import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface InternalMarker {
}
