/*
 * Allocates OpenGL textures of a given size and format and wraps each id in a Texture. Both
 * single-texture helpers go through createTextures, with RGBA as the default format.
 * createTextures reserves all ids in one GlTextureUtils call under GlLock.LOCK, then builds one
 * Texture per id.
 */
package app.gl.pool;

import android.opengl.GLES20;

import app.camera.util2.CameraLog;
import g.p.g.p.t.buffer.state.GlLock;
import g.p.g.p.t.buffer.state.Texture;
import render.util.GlTextureUtils;

import java.util.ArrayList;
import java.util.List;

public class TextureFactory {

    public static Texture createTexture(int width, int height) {
        return createTextureWithFormat(width, height, GLES20.GL_RGBA);
    }

    public static Texture createTextureWithFormat(int width, int height, int format) {
        List<Texture> list = createTextures(1, width, height, format);
        // The helper asks for exactly one texture, so the list always has an element at index 0.
        return list.get(0);
    }

    public static List<Texture> createTextures(int count, int width, int height, int format) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTTextureFactory", "createTextures thread:"+ Thread.currentThread().getName() + " count:" + count
                    + " width: " + width + " height:" + height);
        }
        List<Texture> textures = new ArrayList<>(count);
        // The array is sized to count so allocateTextures can fill every slot; a count of 0 gives
        // an empty array and an empty list.
        int[] texIds = new int[count];
        synchronized (GlLock.LOCK) {
            GlTextureUtils.allocateTextures(texIds, width, height, format);
        }
        for (int i = 0; i < count; i++) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTTextureFactory", "createTexture id:" + texIds[i]);
            }
            // Every texture records the same width, height and format that were requested, so all
            // textures from one call are alike.
            textures.add(new Texture(texIds[i], width, height, format));
        }
        return textures;
    }
}
