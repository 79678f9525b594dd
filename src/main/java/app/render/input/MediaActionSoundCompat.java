package app.render.input;

import android.media.MediaActionSound;

/**
 * Shutter/recording sounds for the system versions where MediaActionSoundProxy does not use the
 * platform player directly; loads each sound before it plays.
 */
public class MediaActionSoundCompat {

    public final MediaActionSound sound = new MediaActionSound();

    public void load(int soundName) {
        sound.load(soundName);
    }

    public void play(int soundName) {
        sound.play(soundName);
    }

    public void release() {
        sound.release();
    }
}
