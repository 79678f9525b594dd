/*
 * Single-method interface that takes a Marker report through accept.
 */
package storage.listener;

public interface Consumer {
    void accept(Marker report);
}
