/*
 * Carries a video's location as a single path string.
 */
package app.camera.video;

public class MediaSource
{
    public String path;
}
