/*
 * Counts frames and reports whether their average spacing is shorter than the target frame time.
 */
package render.util;

public class FrameRateLimiter {

    public int frameCount = 0;
    public long lastTimestamp = 0;
    public volatile int fps;

    public FrameRateLimiter(int fps) {
        this.fps = fps;
    }

    public void recordFrame() {
        if (fps <= 0) {
            return;
        }

        frameCount++;

        // The count restarts after twice fps frames, for example after 61 frames at fps 30.
        if (frameCount > fps * 2) {
            frameCount = 0;
        }
    }

    public boolean shouldProcessFrame() {
        if (fps <= 0) {
            return false;
        }

        long time = System.currentTimeMillis();

        if (frameCount == 0) {
            lastTimestamp = time;
        }

        // Example: fps 30 and 10 frames in 200 ms give 20 ms, below 33, so true; fewer than two
        // frames give false.
        long interval = frameCount > 1 ? (time - lastTimestamp) / frameCount : 100000L;

        return interval < (1000 / fps);
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

}
