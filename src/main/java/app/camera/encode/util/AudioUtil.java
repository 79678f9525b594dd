package app.camera.encode.util;

/**
 * PCM arithmetic for the audio track.
 */
public final class AudioUtil {

    private AudioUtil() {
    }

    /**
     * Duration in microseconds of a PCM buffer: bytes / (bytesPerSample * channels) frames at
     * sampleRate frames a second. For example 3528 bytes of 16-bit mono at 44100 Hz is 40000 us.
     */
    public static long computeDurationUs(int bytes, int bytesPerSample, int sampleRate, int channels) {
        return bytes * 1_000_000L / ((long) bytesPerSample * sampleRate * channels);
    }
}
