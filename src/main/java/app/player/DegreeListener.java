package app.player;

import app.player.listener.BufferListener;
import app.player.listener.PrepareListener;
import app.player.listener.ProgressListener;
import app.player.listener.ResumeStateListener;
import app.player.listener.VideoDestroyListener;
import app.player.listener.VideoStartListener;
import app.player.listener.VideoStopListener;
import app.player.listener.filter.ErrorFilter;
import app.player.listener.filter.PositionListener;

/**
 * Handed in by the screen of a wrapping player: it follows every event of the wrapped player
 * (position, errors, prepare, buffering, start, stop, progress, destroy, resume state).
 */
public interface DegreeListener extends PositionListener, ErrorFilter, PrepareListener, VideoDestroyListener,
        BufferListener, VideoStartListener, VideoStopListener, ProgressListener, ResumeStateListener {
}
