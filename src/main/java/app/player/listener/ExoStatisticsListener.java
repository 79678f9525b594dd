/*
 * Empty interface; it declares no methods, so implementing it adds no callbacks.
 */
package app.player.listener;

public interface ExoStatisticsListener {
}
