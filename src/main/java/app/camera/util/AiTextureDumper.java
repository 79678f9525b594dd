/*
 * Writes debug images and text for selected frames by reading GPU textures back into bitmaps and
 * saving them under the dump directory, keyed by timestamp, subfolder and file name. Framebuffer,
 * raw texture and AI-result entry points all end in an ImageDebug readback followed by
 * FileWriter2.saveBitmap. An AI result is unwrapped from DetectConfig to ResultExtras, and two
 * entries of its extras map are each scanned for segmentation textures. Every bitmap path checks
 * shouldDump(pts) and isBitmapDumpEnabled(), while dumpText checks only isDumpEnabled() and
 * ignores pts.
 */
package app.camera.util;

import android.content.Context;
import android.graphics.Bitmap;

import app.ai.engine.component.AiDetectionState;
import app.detect.DetectConfig;
import app.detect.core.MultiDetector.ResultExtras;
import g.p.g.p.t.buffer.state.Framebuffer;
import app.render.hook.AiFeatureBase;
import render.util.ImageDebug;

import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult;
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegment;
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentResult;

import java.io.File;
import java.lang.reflect.Field;

public class AiTextureDumper extends AiFeatureBase {
    public AiTextureDumper(Context context, int callbackScope) {
        super(context, callbackScope);
    }

    @Override
    public void dumpFramebuffer(long pts, String dumpDirName, String name, Framebuffer framebuffer) {
        // The cheap checks come first, so a frame that is not selected, a null framebuffer or
        // disabled bitmap dumping all return before any texture readback.
        if (!shouldDump(pts)) {
            return;
        }

        if (framebuffer == null) {
            return;
        }

        if(!isBitmapDumpEnabled()) {
            return;
        }

        // Unlike dumpTexture, no width or height is passed here; readTextureBitmap is given only
        // the framebuffer's texture.
        Bitmap textureBitmap = ImageDebug.readTextureBitmap(framebuffer.getTexture());

        FileWriter2.saveBitmap(textureBitmap, getDumpDir(), pts, dumpDirName, name);
    }

    @Override
    public void dumpTextureFrame(long pts, String dumpDirName, String name, int texture, int width, int height) {
        if (!shouldDump(pts)) {
            return;
        }

        // Uses the non-AI readback. dumpTexture repeats the pts check, so the check above only
        // exits early.
        dumpTexture(pts, dumpDirName, name, texture, width, height, false);
    }

    @Override
    public void dumpAiResult(long pts, String dumpDirName, Object aiResult) {
        if (!shouldDump(pts)) {
            return;
        }

        // Handles only a DetectConfig whose result is a ResultExtras with a non-null extras map;
        // any other object is ignored without a message.
        if (!(aiResult instanceof DetectConfig)) {
            return;
        }

        Object result = ((DetectConfig) aiResult).result;
        if (!(result instanceof ResultExtras)) {
            return;
        }

        ResultExtras resultExtras = (ResultExtras)result;
        if (resultExtras.extras == null) {
            return;
        }

        // The two extras entries get different prefixes so their textures do not overwrite each
        // other in the same subfolder; a field named mask is saved as CL_mask from the provider
        // entry and as GL_mask from the process-texture entry.
        dumpSegments(pts, dumpDirName, resultExtras, "AiEngine_Provider", "CL_");

        dumpSegments(pts, dumpDirName, resultExtras, "AiEngine_Process_Texture", "GL_");
    }

    @Override
    public void dumpText(long pts, String dumpDirName, String name, String text) {
        // Text is gated by isDumpEnabled() alone, not by shouldDump(pts), so it is written for
        // every frame while dumping is on.
        if (!isDumpEnabled()) {
            return;
        }

        // Makes sure the root dump directory exists before the text file is written to a path
        // under it.
        File file = new File(getDumpDir());
        if (!file.exists()) {
            file.mkdirs();
        }

        String filePath = FileWriter2.buildFilePath(getDumpDir(), pts, dumpDirName, name, ".txt");
        FileWriter2.writeText(filePath, text);
    }

    public final void dumpSegments(long pts, String dumpDirName, ResultExtras resultExtras, String key, String namePrefix) {
        if (!shouldDump(pts)) {
            return;
        }

        // The key selects which engine state in the extras map is read; a missing key or a value
        // of another type returns without dumping.
        Object aiDetectionStateObject = resultExtras.extras.get(key);
        if (!(aiDetectionStateObject instanceof AiDetectionState)) {
            return;
        }

        AiDetectionState state = (AiDetectionState)aiDetectionStateObject;
        MTAiEngineResult clResult = state.getEngineResult();
        if (clResult == null) {
            return;
        }

        if (!isBitmapDumpEnabled()) {
            return;
        }

        MTSegmentResult segmentResult = clResult.segmentResult;
        if (segmentResult != null) {
            // 通过反射取出所有分割结果纹理
            Field[] fields = segmentResult.getClass().getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                // A field that cannot be read throws IllegalAccessException, which is printed, and
                // the loop moves on to the next field; fields of other types fail the instanceof
                // test and are skipped.
                try {
                    Object obj = fields[i].get(segmentResult);
                    if (obj instanceof MTSegment) {
                        MTSegment segment = (MTSegment) obj;
                        int texture = segment.textureID;

                        int width = segment.textureWidth;
                        int height = segment.textureHeight;

                        // The file name is built from the Java field name, so the saved names
                        // follow the field names of the segment result class.
                        String name = namePrefix + fields[i].getName();
                        dumpTexture(pts, dumpDirName, name, texture, width, height, true);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }
        }
    }



    /**
     * Shared by dumpTextureFrame (aiBitmap false) and dumpSegments (aiBitmap true); the flag only
     * chooses which ImageDebug reader turns the texture and its size into a Bitmap.
     */
    public void dumpTexture(long pts, String dumpDirName, String name,
                               int texture, int width, int height, boolean aiBitmap) {
        if (!shouldDump(pts)) {
            return;
        }

        if(!isBitmapDumpEnabled()) {
            return;
        }

        Bitmap textureBitmap;

        if (aiBitmap) {
            textureBitmap = ImageDebug.readAiTexture(texture, width, height);
        } else {
            textureBitmap = ImageDebug.readTexture(texture, width, height);
        }

        FileWriter2.saveBitmap(textureBitmap, getDumpDir(), pts, dumpDirName, name);
    }
}
