/*
 * Polls a player on the main thread and turns its position and duration into progress and
 * buffering callbacks. scheduleUpdate or restart posts updateTask; each tick skips positions
 * behind beginTime or past the duration, counts an unchanged position while playing as a stall,
 * reports a clamped percent and reposts itself after interval milliseconds. stop cancels the loop
 * and reports zero progress. The task and the public methods share plain fields, with only
 * beginTime volatile.
 */
package app.player.progress;

import android.os.Handler;
import android.os.Looper;

import com.renvozo.meipaimv.mediaplayer.controller.MediaPlayerSelector;

import app.player.listener.BufferListener;
import app.player.listener.ProgressListener;
import app.player.system.PlayerLog;

public class ProgressTracker {
    public BufferListener bufferListener;
    public ProgressListener progressListener;
    public MediaPlayerSelector player;
    /**
     * Milliseconds between ticks; also what each stalled tick adds to bufferedTime.
     */
    public int interval = DEFAULT_INTERVAL;
    public static int DEFAULT_INTERVAL = 300;
    public static int UPDATE_DELAY = 300;
    public static final long UNIT_DIVISOR = (long) Math.pow(10.0D, 6.0D);
    /**
     * Last accepted position; an equal raw position on the next tick counts as a stall.
     */
    public long position = 0L;
    public int bufferPercent = 0;
    public long duration = 0L;
    /**
     * Milliseconds the position has stood still while playing, counted in steps of interval.
     */
    public long bufferedTime = 0L;
    /**
     * Smallest position a tick accepts, with -1 accepting any; volatile, so writes from other
     * threads reach the task.
     */
    public volatile long beginTime = 0L;
    public boolean buffering = false;
    /**
     * Bound to the main looper, so every tick and its listener calls run on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable updateTask;

    public ProgressTracker(MediaPlayerSelector player, long begin) {
        this.beginTime = begin;
        this.player = player;
        boolean log = PlayerLog.isEnabled();
        this.updateTask = new Runnable() {

            @Override
            public void run() {
                // A missing player ends the loop via stop, which also reports zero progress.
                if (ProgressTracker.this.player == null) {
                    ProgressTracker.this.stop();
                    return;
                }
                long dur = ProgressTracker.this.player.getDuration();
                // Returns without reposting, so ticks stop until scheduleUpdate or restart is
                // called again.
                if (dur <= 0L) {
                    PlayerLog.isEnabled();
                    return;
                }
                long position = ProgressTracker.this.player.getCurrentPosition();
                // Skipped ticks still repost below; e.g. with beginTime 5000 a position of 3000 is
                // ignored.
                if (position <= dur && beginTime <= position) {
                    // beginTime follows the position, so a later smaller position is ignored until
                    // beginTime is lowered; reaching the end resets it to 0.
                    beginTime = position;
                    if (beginTime >= dur) {
                        beginTime = 0L;
                    }

                    boolean playerReady = isPlayerReady(ProgressTracker.this.player);
                    duration = dur;
                    // An unchanged position first grows bufferedTime; once it reaches 1000, each
                    // further stalled tick sets buffering and calls onBufferProgress. With
                    // interval 300 that is the fifth stalled tick.
                    if (bufferListener != null && position > 0L && playerReady) {
                        if (position == ProgressTracker.this.position) {
                            if (isBufferEnoughNow()) {
                                buffering = true;
                                bufferListener.onBufferProgress(position, false);
                            } else {
                                bufferedTime += interval;
                            }
                        } else if (buffering || bufferedTime > 0L) {
                            clearBufferFlags();
                            bufferListener.onBufferingChanged(false);
                        }
                    }

                    ProgressTracker.this.position = position;
                    // A position beyond the duration may be in a finer unit; scale it down and clamp.
                    if (ProgressTracker.this.position > duration) {
                        if (ProgressTracker.this.position / ProgressTracker.UNIT_DIVISOR > 0L) {
                            ProgressTracker.this.position = ProgressTracker.this.position / 1000L;
                        }

                        if (ProgressTracker.this.position > duration) {
                            ProgressTracker.this.position = duration;
                        }
                    }

                    if (playerReady) {
                        // E.g. position 15000 of 60000 gives 25; the value is clamped to 0..100
                        // only for the listener call.
                        updateBufferPercent(ProgressTracker.this.position, duration);
                        int percentTmp = bufferPercent;
                        long positionTmp = ProgressTracker.this.position;
                        long durationTmp = duration;
                        if (progressListener != null) {
                            if (percentTmp < 0) {
                                percentTmp = 0;
                            } else if (percentTmp > 100) {
                                percentTmp = 100;
                            }

                            progressListener.onProgress(percentTmp, positionTmp, durationTmp);
                        }
                    } else {
                        // A non-playing tick restarts stall counting without sending
                        // onBufferingChanged.
                        bufferedTime = 0L;
                    }
                }
                // Uses the current interval, so setInterval applies from the next tick.
                handler.postDelayed(ProgressTracker.this.updateTask, interval);
            }
        };
    }

    public void resetState(boolean clearBeginTime) {
        bufferedTime = 0L;
        buffering = false;
        if (clearBeginTime) {
            beginTime = -1L;
        }

    }

    public void restart() {
        this.resetState(false);
        this.scheduleUpdate();
    }

    public void setBeginTimeValue(long beginTime) {
        this.beginTime = beginTime;
        boolean log = PlayerLog.isEnabled();
        if (log) {
            PlayerLog.debugTagged("ProgressHandlerPlayer_d", "Set mTimeBegin=" + beginTime);
        }

    }

    public void setInterval(int interval) {
        this.interval = interval <= 0 ? DEFAULT_INTERVAL : interval;
    }

    public final void updateBufferPercent(long currentPosition, long duration) {
        bufferPercent = calculatePercent(currentPosition, duration);
    }

    public void setOnBufferListener(BufferListener listener) {
        this.bufferListener = listener;
    }

    public void setPlayProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public void clearBufferFlags() {
        boolean log = PlayerLog.isEnabled();
        if (log) {
            PlayerLog.debugTagged("ProgressHandlerPlayer_d", "clearBufferFlags");
        }

        bufferedTime = 0L;
        buffering = false;
    }

    /**
     * Sets the same fields as reset() plus a log line; the scheduled task keeps running.
     */
    public void complete2() {
        boolean log = PlayerLog.isEnabled();
        if (log) {
            PlayerLog.debugTagged("ProgressHandlerPlayer_d", "complete()");
        }

        bufferedTime = 0L;
        buffering = false;
        beginTime = -1L;
    }

    /**
     * Truncating integer percent; a non-positive total or time gives 0, which also avoids dividing
     * by zero.
     */
    public final int calculatePercent(long currentTime, long total) {
        return (int) (total > 0L && currentTime > 0L ? currentTime * 100L / total : 0L);
    }

    public final boolean isBufferEnoughNow() {
        return bufferedTime >= 1000L;
    }

    public final boolean isPlayerReady(MediaPlayerSelector player) {
        return player != null && player.isPlaying(player);
    }

    public void reset() {
        this.resetState(true);
    }

    /**
     * Removing first keeps a single pending tick, so repeated calls never start parallel loops.
     */
    public void scheduleUpdate() {
        this.handler.removeCallbacks(this.updateTask);
        this.handler.postDelayed(this.updateTask, UPDATE_DELAY);
    }

    /**
     * Clearing all handler callbacks and messages cancels the loop; the final onProgress keeps the
     * last duration, which is not cleared here.
     */
    public void stop() {
        this.handler.removeCallbacks(this.updateTask);
        this.handler.removeCallbacksAndMessages(null);
        this.reset();
        if (this.progressListener != null) {
            this.progressListener.onProgress(0, 0L, this.duration);
        }

        this.bufferPercent = 0;
        this.position = 0L;
        this.beginTime = -1L;
    }

    /**
     * Ignores null and the same instance; the running task reads the new player on its next tick.
     */
    public void updatePlayerInstance(MediaPlayerSelector player) {
        boolean log = PlayerLog.isEnabled();
        if (log) {
            PlayerLog.debugTagged("ProgressHandlerPlayer_d", "updatePlayerInstance -> player=" + player + "   mPlayer=" + this.player);
        }

        if (player == null) {
            return;
        }
        if (this.player == player) {
            return;
        }
        this.player = player;
    }
}
