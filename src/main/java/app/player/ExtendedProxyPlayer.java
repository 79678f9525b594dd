/*
 * Declares the listener-registration surface of a proxy player: it extends Player, redeclares its
 * add, remove and set listener methods, and adds one accessor for a ListenerNotifier.
 * Implementations keep collections of listeners per event kind and notify them. Removal names do
 * not always mirror the add names, so the pairs below are worth checking before renaming.
 */
package app.player;

import app.player.listener.AudioStartListener;
import app.player.listener.BufferListener;
import app.player.listener.CompleteListener;
import app.player.listener.ErrorListener;
import app.player.listener.ExoStatisticsListener;
import app.player.listener.PausedListener;
import app.player.listener.Player;
import app.player.listener.PrepareListener;
import app.player.listener.ProgressListener;
import app.player.listener.ResumeStateListener;
import app.player.listener.SeekListener;
import app.player.listener.StatisticsListener;
import app.player.listener.VideoDegreeListener;
import app.player.listener.VideoDestroyListener;
import app.player.listener.VideoResolutionAppliedListener;
import app.player.listener.VideoSizeChangedListener;
import app.player.listener.VideoStartListener;
import app.player.listener.VideoStopListener;
import app.player.listener.WillRestartListener;

public interface ExtendedProxyPlayer extends Player {

    /**
     * A setter rather than an add, so the name suggests a single restart listener rather than a
     * list; check the implementation before relying on either.
     */
    @Override
    void setWillRestartListener(WillRestartListener listener);

    /**
     * The only member here not inherited from Player; it returns the notifier used for statistics.
     */
    ListenerNotifier getStatistics();

    @Override
    void addOnCompleteListener(CompleteListener listener);

    @Override
    void addOnPrepareListener(PrepareListener listener);

    /**
     * Two statistics channels exist, plain and Exo, each with its own add and remove pair.
     */
    @Override
    void addOnStatisticsListener(StatisticsListener listener);

    @Override
    void addOnExoStatisticsListener(ExoStatisticsListener listener);

    @Override
    void addOnSeekListener(SeekListener listener);

    @Override
    void addOnPausedListener(PausedListener listener);

    @Override
    void addOnAudioStartListener(AudioStartListener listener);

    @Override
    void addOnVideoStartListener(VideoStartListener listener);

    @Override
    void addOnVideoStopListener(VideoStopListener listener);

    @Override
    void addOnErrorListener(ErrorListener listener);

    @Override
    void addOnVideoResolutionAppliedListener(VideoResolutionAppliedListener listener);

    /**
     * Removed through removeOnVideoDegreeListener, whose name drops "Info".
     */
    @Override
    void addOnVideoDegreeInfoListener(VideoDegreeListener listener);

    @Override
    void addOnVideoSizeChangedListener(VideoSizeChangedListener listener);

    @Override
    void addOnProgressListener(ProgressListener listener);

    @Override
    void addOnBufferListener(BufferListener listener);

    @Override
    void addOnVideoDestroyListener(VideoDestroyListener listener);

    @Override
    void addOnResumeStateListener(ResumeStateListener listener);

    @Override
    void removeOnErrorListener(ErrorListener TXErrorListener);

    @Override
    void removeOnCompleteListener(CompleteListener Listener);

    /**
     * Pairs with addOnPrepareListener despite the "Prepared" spelling.
     */
    @Override
    void removeOnPreparedListener(PrepareListener Listener);

    @Override
    void removeOnStatisticsListener(StatisticsListener Listener);

    @Override
    void removeOnExoStatisticsListener(ExoStatisticsListener Listener);

    @Override
    void removeOnSeekListener(SeekListener Listener);

    @Override
    void removeOnPausedListener(PausedListener Listener);

    /**
     * Pairs with addOnVideoStopListener.
     */
    @Override
    void removeOnStopListener(VideoStopListener Listener);

    @Override
    void removeOnAudioStartListener(AudioStartListener Listener);

    @Override
    void removeOnVideoDegreeListener(VideoDegreeListener Listener);

    @Override
    void removeOnVideoSizeChangedListener(VideoSizeChangedListener Listener);

    @Override
    void removeOnVideoStartListener(VideoStartListener Listener);

    @Override
    void removeOnProgressListener(ProgressListener Listener);

    @Override
    void removeOnBufferListener(BufferListener Listener);

    @Override
    void removeOnVideoDestroyListener(VideoDestroyListener Listener);

    @Override
    void removeOnVideoResolutionAppliedListener(VideoResolutionAppliedListener Listener);

    @Override
    void removeOnResumeStateListener(ResumeStateListener Listener);
}
