/*
 * Tracks whether this player holds Android audio focus, using the AudioManager obtained through
 * AudioFocusUtils. requestFocus and abandonFocus skip the system call when the stored state
 * already matches. onAudioFocusChange, registered as the listener on each request, rewrites the
 * same focusState field when the system takes focus away or returns it. That one int, starting at
 * AUDIOFOCUS_NONE, is the only state the methods share.
 */
package app.player;

import android.content.Context;
import android.media.AudioManager;

import app.player.system.AudioFocusUtils;

import video.cache.core.VideoCacheLog;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    public AudioManager audioManager;
    /**
     * Holds AUDIOFOCUS_NONE, AUDIOFOCUS_GAIN, or the transient-loss values 2 and 3 written by
     * onAudioFocusChange.
     */
    public int focusState = AudioManager.AUDIOFOCUS_NONE;

    public AudioFocusHelper(final Context context) {
        this.audioManager = AudioFocusUtils.getAudioManager(context);
    }

    /**
     * Returns early when nothing is held. Otherwise it abandons with this same object that was
     * passed as listener on request, then marks the state none.
     */
    public void abandonFocus() {
        if (this.focusState == AudioManager.AUDIOFOCUS_NONE) {
            return;
        }
        if (VideoCacheLog.INSTANCE.isLoggable()) {
            VideoCacheLog.logDebug("AudioFocus: releaseFocus");
        }
        AudioFocusUtils.abandonFocus(this.audioManager, this);
        this.setFocusState(AudioManager.AUDIOFOCUS_NONE);
    }

    /**
     * Does nothing only when the state is exactly GAIN; after a transient loss (state 2 or 3) it
     * asks the system again. A failed request resets the state to none, which also clears any
     * stored transient loss.
     */
    public void requestFocus() {
        if (this.focusState == AudioManager.AUDIOFOCUS_GAIN) {
            return;
        }
        if (AudioFocusUtils.requestFocus(this.audioManager, this)) {
            if (VideoCacheLog.INSTANCE.isLoggable()) {
                VideoCacheLog.logDebug("AudioFocus: request success");
            }
            this.setFocusState(AudioManager.AUDIOFOCUS_GAIN);
        } else {
            if (VideoCacheLog.INSTANCE.isLoggable()) {
                VideoCacheLog.logDebug("AudioFocus: request failed");
            }
            this.setFocusState(AudioManager.AUDIOFOCUS_NONE);
        }
    }

    public final void setFocusState(int focusState) {
        this.focusState = focusState;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (VideoCacheLog.INSTANCE.isLoggable()) {
            VideoCacheLog.logDebug("AudioFocus: onAudioFocusChange " + focusChange);
        }
        // AUDIOFOCUS_LOSS maps to none, so a later abandonFocus returns without a system call;
        // change codes not listed leave the state untouched.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // transient losses are stored as their own states: 2 and 3
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    this.setFocusState(2);
                } else {
                    this.setFocusState(3);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                this.setFocusState(AudioManager.AUDIOFOCUS_NONE);
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                this.setFocusState(AudioManager.AUDIOFOCUS_GAIN);
                break;
        }
    }
}
