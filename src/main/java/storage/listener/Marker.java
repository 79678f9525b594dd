/*
 * Empty marker type whose values Consumer.accept takes as reports.
 */
package storage.listener;

public interface Marker {

}
