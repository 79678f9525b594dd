/*
 * Pools textures of one fixed format, keyed by a width-by-height string. obtainTexture reuses the
 * oldest pooled texture of that size, or allocates a new one in the cache's format through
 * TextureFactory. recycleTexture appends a texture to the list for its size, or releases it at
 * once when its format differs. clearPool releases every pooled texture.
 */
package app.gl.pool.cache;

import app.camera.util2.CameraLog;
import g.p.g.p.t.buffer.state.Texture;
import app.gl.pool.TextureFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class TextureCache {

    public final HashMap<String, LinkedList<Texture>> poolMap = new HashMap<>(16);

    // 申请纹理的格式，复用的纹理都需要是这个格式
    public int format;

    public TextureCache(int format) {
        this.format = format;
    }

    public final String keyOf(int width, int height) {
        // Width and height joined by a separator, for example 720 and 1280 give "720x1280".
        return String.valueOf(width) + "x" + String.valueOf(height);
    }

    public void clearPool() {
        Set<Map.Entry<String, LinkedList<Texture>>> set = poolMap.entrySet();
        for (Map.Entry<String, LinkedList<Texture>> entry : set) {
            LinkedList<Texture> texs = entry.getValue();
            if (texs == null || texs.isEmpty()) {
                continue;
            }
            Iterator<Texture> it = texs.iterator();
            while (it.hasNext()) {
                Texture tex = it.next();
                // Each texture is released and removed from its list; the per-size lists stay in
                // the map as empty entries.
                tex.release();
                it.remove();
            }
        }
    }

    /**
     * 根据给出的 width 和 height 返回一个 texture，可能是新创建的，也可能是来自缓存池
     */
    public Texture obtainTexture(int width, int height) {
        String key = keyOf(width, height);
        LinkedList<Texture> texs = poolMap.get(key);
        if (texs == null) {
            texs = new LinkedList<>();
        }
        // A new GL texture is allocated only when none of this size is pooled; the fresh empty
        // list made above is never stored in the map.
        if (texs.isEmpty()) {
            return TextureFactory.createTextureWithFormat(width, height, format);
        } else {
            return texs.removeFirst();
        }
    }

    public void recycleTexture(Texture tex) {
        if (tex == null) {
            return;
        }
        // getDepth is compared with the cache format, and a texture of another format is released
        // rather than pooled, so every pooled texture has the cache's format.
        if (tex.getDepth() != format) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("MTTextureCache",
                        "recycle receive error tex, format:" + Integer.toHexString(tex.getDepth()) +
                                " curr cache format:" + Integer.toHexString(format));
            }
            tex.release();
            return;
        }
        String key = keyOf(tex.getWidth(), tex.getHeight());
        LinkedList<Texture> list = poolMap.get(key);
        if (list == null) {
            list = new LinkedList<>();
            poolMap.put(key, list);
        }
        // Appended at the tail while obtainTexture takes from the head, so textures are reused
        // oldest first.
        list.addLast(tex);
    }
}
