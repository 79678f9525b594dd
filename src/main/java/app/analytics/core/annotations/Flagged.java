/*
 * Runtime-retained type annotation carrying one required non-null string value, readable from the
 * annotated class by reflection.
 */
package app.analytics.core.annotations;

import androidx.annotation.NonNull;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Flagged {
    @NonNull
    String value();
}
