/*
 * Mutable settings for a video processing job: input and output paths, output size, a clip
 * rectangle with a time span, and rate, scale and rotation. Setters write fields directly, and the
 * clip and output setters log what they set through Logger. No setter checks ranges, except that
 * setOutFile ignores a null path.
 */
package media.edit;

import android.graphics.Bitmap;

import com.renvozo.media.tools.utils.debug.Logger;

import java.util.ArrayList;

public class VideoSetParams {
    public String outPath;
    public int outWidth;
    /**
     * sources and clips start with capacity 2 and grow as items are added.
     */
    public ArrayList<String> sources = new ArrayList<>(2);
    public String inputPath;
    public int outHeight;
    public int clipWidth = 0;
    public int clipHeight = 0;
    public int clipX = 0;
    public int clipY = 0;
    /**
     * clipStart 0 and clipEnd Double.MAX_VALUE together mean the whole input unless setClipRegion
     * changes them.
     */
    public double clipStart = 0.0d;
    public double clipEnd = Double.MAX_VALUE;
    public float scale = 0.0f;
    public int rotation = 0;
    public long duration;
    public int frameRate;
    public int bitRate;
    public int frameCount;
    public int quality;
    public float speed;
    public int mode = 0;
    /**
     * Defaults to 1, unlike the other numeric settings, which default to 0.
     */
    public int rate = 1;
    public float reserved;
    public ArrayList<ClipInfo> clips = new ArrayList<>(2);

    public String getInputPath() {
        return this.inputPath;
    }

    public int getFrameCount() {
        return this.frameCount;
    }

    public int getRate() {
        return this.rate;
    }

    public float getScale() {
        return this.scale;
    }

    public int getRotation() {
        return this.rotation;
    }

    /**
     * Writes all six values as given, without checking negative sizes or a start after the end.
     */
    public void setClipRegion(int x, int y, int width, int height, double Start, double End) {
        this.clipX = x;
        this.clipY = y;
        this.clipWidth = width;
        this.clipHeight = height;
        this.clipStart = Start;
        this.clipEnd = End;
        Logger.i("[VideoSetParm]Set clip region [" + x + "  " + y + "]width " + width + "Height " + height + "Start " + Start + "end " + End);
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    /**
     * A null path logs an error and leaves width and height unchanged too, since the early return
     * comes before any assignment.
     */
    public void setOutFile(String out, int width, int height) {
        if (out == null) {
            Logger.e("VideoSetParm", "Out file name is null");
            return;
        }
        this.outPath = out;
        this.outHeight = height;
        this.outWidth = width;
        Logger.i("[VideoSetParm]Set out file [" + width + " × " + height + " ]");
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setReserved(int reserved) {
    }

    /**
     * Plain holder pairing a bitmap with a time span and start and end coordinates.
     */
    public static class ClipInfo {
        public Bitmap bitmap;
        public double startTime;
        public double endTime;
        public float startX;
        public float startY;
        public float endX;
        public float endY;
    }
}
