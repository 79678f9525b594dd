/*
 * Declares an empty generic interface with no methods or constants.
 */
package app.marker;

public interface Marker<T> {

}
