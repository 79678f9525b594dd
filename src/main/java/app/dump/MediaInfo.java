/*
 * Groups up to four JSON payloads; each non-null one is written separately.
 */
package app.dump;

public class MediaInfo extends DumpInfo {

    public CameraInfo camera;
    public ArCoreInfo arCore;
    public VideoInfo video;
    public ImageInfo image;
}
