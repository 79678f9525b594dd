/*
 * Thin wrappers for fetching the AudioManager and requesting or abandoning audio focus.
 */
package app.player.system;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusUtils {

    public static AudioManager getAudioManager(Context context) {
        return (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static void abandonFocus(AudioManager audioManager,
                                    AudioManager.OnAudioFocusChangeListener listener) {
        audioManager.abandonAudioFocus(listener);
    }

    public static boolean requestFocus(AudioManager audioManager,
                                       AudioManager.OnAudioFocusChangeListener listener) {
        // Requests transient focus (2, AUDIOFOCUS_GAIN_TRANSIENT) for the music stream (3); only
        // AUDIOFOCUS_REQUEST_GRANTED (1) yields true, so a failed or delayed grant returns false.
        int result = audioManager.requestAudioFocus(listener, 3, 2);
        return 1 == result;
    }
}
