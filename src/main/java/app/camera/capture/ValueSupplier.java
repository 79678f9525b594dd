/*
 * Source of a value that is read again each time get is called.
 */
package app.camera.capture;

public interface ValueSupplier<T> {
    T get();
}
