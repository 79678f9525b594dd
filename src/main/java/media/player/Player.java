/*
 * Minimal contract: stop, playing state, and URL resolution with a callback.
 */
package media.player;

public interface Player {
    void stop();

    boolean isPlaying();

    String resolveUrl(String url, Player.Callback callback);

    interface Callback {

    }
}
