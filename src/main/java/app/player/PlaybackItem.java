package app.player;

import com.renvozo.meipaimv.mediaplayer.controller.MediaPlayerSelector;

import app.player.listener.Player;
import app.player.option.PlayerOptions;
import app.player.progress.PlayerView;
import app.player.source.UrlSource;

/**
 * A playable item as screens and wrapping players drive it: source, options, start, pause, seek,
 * stop, state, and the listeners of its events.
 */
public interface PlaybackItem {
    void setDataSource2(UrlSource source);

    void setDecodeOptions(PlayerOptions options);

    void setLoopMode(int loopMode);

    void setAutoPlay(boolean autoPlay);

    /** Whether a prepared item starts by itself. */
    boolean isAutoPlay();

    void start();

    boolean pause();

    void seekTo(long timeMs, boolean jumpIntermediate);

    boolean stop();

    long getCurrentPosition();

    long getDuration();

    boolean isPreparing();

    boolean isPlaying();

    boolean isPaused();

    boolean isComplete();

    boolean isStopped();

    boolean isSeekRequested();

    String getStateName();

    /** The listeners of this item's events. */
    Player getNotifierCallbacks();

    PlayerView getPlayerViewHolder();

    MediaPlayerSelector getSelector();

    /** The position to resume at, when the item keeps one. */
    default ResumeState getResumeState() {
        return null;
    }

    /** Called when the item is handed to the screen that plays it. */
    default void register() {
    }
}
