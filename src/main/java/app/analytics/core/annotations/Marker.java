/*
 * Runtime-retained type annotation with no members; only its presence on a class can be checked by
 * reflection.
 */
package app.analytics.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Marker {
}
