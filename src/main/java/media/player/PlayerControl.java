/*
 * Declares the listener types for player events and the methods that attach output surfaces, keep
 * the screen on, and report video size and playback position. AbstractPlayer stores one listener
 * of each type and passes itself as the PlayerControl argument to every callback except the native
 * one.
 */
package media.player;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;

public interface PlayerControl {
    interface OnPreparedListener {
        void onPrepared(PlayerControl mp);
    }

    interface OnCompletionListener {
        /**
         * The returned boolean is passed back by AbstractPlayer.notifyOnCompletion to whoever
         * raised the event.
         */
        boolean onCompletion(PlayerControl mp);
    }

    interface OnBufferingProgressListener {
        /**
         * AbstractPlayer only sends 0 while buffering and 100 when buffering ends.
         */
        void onBufferingProgress(PlayerControl mp, int percent);
    }

    interface OnIsBufferingListener {
        void onIsBuffering(PlayerControl mp, boolean isBuffering);
    }

    interface OnSeekCompleteListener {
        /**
         * success is true only when the native seek result equals 1.
         */
        void onSeekComplete(PlayerControl mp, boolean success);
    }

    interface OnErrorListener {
        boolean onError(PlayerControl mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(PlayerControl mp, int what, int extra);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(PlayerControl mp, int width, int height, int sar_num, int sar_den);
    }

    interface OnNativeInvokeListener {
        /**
         * No player argument, unlike the other callbacks.
         */
        boolean onNativeInvoke(int what, Bundle args);
    }

    interface OnPlayStateChangeListener {
        void onPlayStateChange(int playerState);
    }

    void setSurface(Surface surface);

    void setDisplay(SurfaceHolder display);

    void setScreenOnWhilePlaying(boolean screenOn, SurfaceHolder surfaceHolder);

    void setScreenOnWhilePlaying(boolean screenOn);

    int getVideoWidth();

    int getVideoHeight();

    long getCurrentPosition();

    boolean onSurfaceTextureDestroying(SurfaceTexture surfaceTexture);

}
