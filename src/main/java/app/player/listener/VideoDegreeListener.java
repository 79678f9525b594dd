/*
 * Receives the video's rotation angle as an integer degree value.
 */
package app.player.listener;

public interface VideoDegreeListener {
    void onVideoDegreeInfo(int degree);
}
