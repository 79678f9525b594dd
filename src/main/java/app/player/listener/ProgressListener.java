/*
 * Receives progress updates as an int progress with position and duration.
 */
package app.player.listener;

public interface ProgressListener {
    void onProgress(int progress, long position, long duration);
}
