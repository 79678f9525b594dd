package app.camera.video;

/**
 * Timing state used by {@link VideoPlayer2} to release decoded frames at their presentation times.
 */
public class SpeedController implements VideoPlayer.TimeListener {
    // Wall-clock time, in microseconds, matching mediaTimeOffsetUs; zero until the first frame.
    public long startTimeNanos;
    // Presentation time, in microseconds, of the last paced frame.
    public long mediaTimeOffsetUs;
    // Set after a loop so the next frame is timed relative to the previous one.
    public boolean resetPending;
}
