/*
 * Receives position changes along with the duration and a done flag.
 */
package app.player.listener.filter;

public interface PositionListener {
    void onPositionChanged(long position, long duration, boolean done);
}
