/*
 * Carries a recording's output path; markFinished ignores its argument.
 */
package app.camera.encode;

public class VideoFile {
    public String path;

    public String getPath() {
        return path;
    }

    public void markFinished(boolean finished) {

    }
}
