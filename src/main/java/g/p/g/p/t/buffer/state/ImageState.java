/*
 * Identifies an image by path, key, tag and a size. Constructors and copyFrom fill these fields,
 * and isSameAs compares all four with null-safe string checks.
 */
package g.p.g.p.t.buffer.state;

import camera.params.CameraSize;

public class ImageState {


    public String path;
    public String key;
    public String tag = "";
    /**
     * Final, so copying and setSize change this object in place.
     */
    public final CameraSize dataBuffer = new CameraSize();

    public ImageState() {

    }

    public ImageState(ImageState params) {
        // The source must be non-null, since copyFrom reads its fields directly.
        copyFrom(params);
    }

    public ImageState(String path) {
        this.path = path;
    }

    public ImageState(String path, String key) {
        this(path);
        this.key = key;
    }

    public void copyFrom(ImageState params) {
        path = params.path;
        key = params.key;
        tag = params.tag;
        dataBuffer.copyFrom(params.dataBuffer);
    }

    public CameraSize getDataBuffer() {
        return dataBuffer;
    }

    public boolean isSameAs(ImageState params) {
        if (params == null) {
            return false;
        }
        if (this == params) {
            return true;
        }
        // Each string counts as equal when both are null or both match: paths null and null match,
        // null and "a" do not.
        boolean isSame = true;
        if (path == null && params.path != null ||
                (path != null && !path.equals(params.path))) {
            isSame = false;
        }
        if (key == null && params.key != null ||
                (key != null && !key.equals(params.key))) {
            isSame = false;
        }
        if (tag == null && params.tag != null ||
                (tag != null && !tag.equals(params.tag))) {
            isSame = false;
        }
        // The size comparison is left to CameraSize.equals and only runs when all three strings
        // matched.
        return isSame && dataBuffer.equals(params.dataBuffer);
    }

    public void setSize(int width, int height) {
        dataBuffer.setSize(width, height);
    }

    @Override
    public String toString() {
        // The path is not part of this text.
        return key + ":" + tag + ":" + dataBuffer;
    }
}
