/*
 * Receives an audio-start event carrying a first-time flag and an outer flag.
 */
package app.player.listener;

public interface AudioStartListener {
    void onAudioStart(boolean firstTime, boolean outer);
}
