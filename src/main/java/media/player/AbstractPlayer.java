/*
 * Keeps one optional listener per player event and forwards notify calls to it, passing this
 * player as the source. Each notify method does nothing when its listener is null; the boolean
 * ones return the listener's answer, or false when none is set. Listeners are installed through
 * the setters or by writing the public fields, and resetListeners clears all ten. The statistics
 * object times preparation.
 */
package media.player;

import android.os.Bundle;

public abstract class AbstractPlayer implements PlayerControl {
    /**
     * Final, so getStatistics always returns this same instance.
     */
    public final PlayerStatistics statistics = new PlayerStatistics();

    public PlayerStatistics getStatistics() {
        return statistics;
    }


    //////////notify listeners
    public final void notifyOnBufferingUpdate(boolean isBuffering) {
        if (mOnIsBufferingListener != null)
            mOnIsBufferingListener.onIsBuffering(this, isBuffering);

        // Progress is coarse: 0 while buffering and 100 otherwise, never an intermediate percent.
        if (mOnBufferingProgressListener != null)
            mOnBufferingProgressListener.onBufferingProgress(this, isBuffering ? 0 : 100);
    }

    public final boolean notifyOnCompletion() {
        if (mOnCompletionListener != null) {
            return mOnCompletionListener.onCompletion(this);
        }
        return false;
    }

    public final boolean notifyOnError(int what, int extra) {
        if (mOnErrorListener != null) {
            return mOnErrorListener.onError(this, what, extra);
        }
        return false;
    }

    public final boolean notifyOnInfo(int what, int extra) {
        if (mOnInfoListener != null) {
            return mOnInfoListener.onInfo(this, what, extra);
        }
        return false;
    }

    public final boolean notifyOnNativeInvoked(final int what, final Bundle args) {
        if (mOnNativeInvokeListener != null) {
            // Unlike the other callbacks, this listener receives no player reference.
            return mOnNativeInvokeListener.onNativeInvoke(what, args);
        } else {
            return false;
        }
    }

    public final void notifyOnPlayStateChange(int status) {
        if (mOnPlayStateChangeListener != null) {
            mOnPlayStateChangeListener.onPlayStateChange(status);
        }
    }

    public final void notifyOnSeekComplete(int result) {
        if (mOnSeekCompleteListener != null) {
            // The native result counts as success only when it equals 1; for example, 0 or -1 both
            // report failure.
            mOnSeekCompleteListener.onSeekComplete(this, result == 1);
        }
    }

    public final void notifyOnVideoSizeChanged(int width, int height, int sar_num, int sar_den) {
        if (mOnVideoSizeChangedListener != null) {
            mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height, sar_num, sar_den);
        }
    }

    public final void notifyonPrepared() {
        if (mOnPreparedListener != null) {
            // Stopped only when a listener is set, so with no prepared listener elapsedMs stays
            // -1.
            getStatistics().stop();
            mOnPreparedListener.onPrepared(this);
        }
    }

    /**
     * Not final, so subclasses may override it; the fields can also be set again afterwards.
     */
    public void resetListeners() {
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnBufferingProgressListener = null;
        mOnIsBufferingListener = null;
        mOnSeekCompleteListener = null;
        mOnErrorListener = null;
        mOnPlayStateChangeListener = null;
        mOnInfoListener = null;
        mOnVideoSizeChangedListener = null;
        mOnNativeInvokeListener = null;
    }

    /*
     * Listeners setup
     */
    public OnIsBufferingListener mOnIsBufferingListener;
    /**
     * Public fields, so code can assign a listener without the setters.
     */
    public OnCompletionListener mOnCompletionListener;
    public OnPreparedListener mOnPreparedListener;
    public OnBufferingProgressListener mOnBufferingProgressListener;
    public OnSeekCompleteListener mOnSeekCompleteListener;
    public OnErrorListener mOnErrorListener;
    public OnInfoListener mOnInfoListener;
    public OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    public OnNativeInvokeListener mOnNativeInvokeListener;
    public OnPlayStateChangeListener mOnPlayStateChangeListener;


    public final void setOnIsBufferingListener(OnIsBufferingListener l) {
        mOnIsBufferingListener = l;
    }

    public final void setOnBufferingUpdateListener(OnBufferingProgressListener l) {
        mOnBufferingProgressListener = l;
    }

    public final void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public final void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public final void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }

    public final void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    public final void setOnInfoListener(OnInfoListener l) {
        mOnInfoListener = l;
    }

    public final void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        mOnVideoSizeChangedListener = l;
    }

    public final void setOnNativeInvokeListener(OnNativeInvokeListener l) {
        mOnNativeInvokeListener = l;
    }

    public final void setOnPlayStateChangeListener(OnPlayStateChangeListener l) {
        mOnPlayStateChangeListener = l;
    }

}
