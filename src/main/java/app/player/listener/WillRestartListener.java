/*
 * Receives a pending restart with position, duration, cause, network-failure flag and reason code.
 */
package app.player.listener;

public interface WillRestartListener {
    void onWillRestart(long position, long duration, Exception e, boolean networkConnectFailure, int reason);
}
