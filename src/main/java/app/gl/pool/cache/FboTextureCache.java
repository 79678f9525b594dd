/*
 * Pools framebuffers by exact width and height, each with an attached texture. recycle appends a
 * framebuffer to the deque for its size key. obtain takes the oldest one from that deque after
 * waiting on its texture's sync, or asks FboFactory for a new one when none is pooled. keyFor
 * turns a size into a string key and reuses a stored SizeKey when one matches, while clear
 * releases every pooled framebuffer and drops the stored keys.
 */
package app.gl.pool.cache;

import androidx.annotation.Nullable;

import app.camera.util2.CameraLog;
import g.p.g.p.t.buffer.state.Framebuffer;
import app.gl.pool.FboFactory;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FboTextureCache implements FboCache {

    public final HashMap<String, ArrayDeque<Framebuffer>> fboMap = new HashMap<>(16);
    /**
     * Stored SizeKey objects are searched linearly by keyFor, so a recurring size reuses the same
     * key string instead of building a new one.
     */
    public ArrayList<SizeKey> sizeKeys = new ArrayList<>(16);

    @Override
    public void recycle(Framebuffer fbo) {
        if (fbo == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTFboTextureCache", "recycle fbo is null!");
            }
            return;
        }
        // The key is built from getWidth() and getHeight(), the same pair that obtain looks up
        // with.
        String key = keyFor(fbo.getWidth(), fbo.getHeight());
        ArrayDeque<Framebuffer> list = fboMap.get(key);
        if (list == null) {
            list = new ArrayDeque<>();
            fboMap.put(key, list);
        }
        // Recycled framebuffers join the tail and obtain takes from the head, so the one returned
        // longest ago is reused first.
        list.addLast(fbo);
    }

    @Nullable
    @Override
    public Framebuffer obtain(int width, int height) {
        // A zero or negative width or height gives null instead of creating a framebuffer.
        if (width > 0 && height > 0) {
            String key = keyFor(width, height);
            ArrayDeque<Framebuffer> texs = fboMap.get(key);
            if (texs == null) {
                // This empty deque is not stored in the map; it only steers the code into the
                // create branch below.
                texs = new ArrayDeque<>(6);
            }
            if (texs.isEmpty()) {
                return FboFactory.createFboWithTexture(width, height);
            } else {
                Framebuffer fbo = texs.removeFirst();
                // Before a pooled framebuffer is handed out again, the caller blocks in waitSync
                // on its texture's sync object.
                fbo.getTexture().getSync().waitSync();
                return fbo;
            }
        } else {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("MTFboTextureCache", "getFboTexture error! width:"+width + " height:" + height);
            }
            return null;
        }
    }

    public final String keyFor(int width, int height) {
        // The search runs from the newest key backwards; for example, asking for 720x1280 when
        // only 1280x720 is stored finds no match, so a new SizeKey is appended and its key
        // "720x1280" returned.
        for (int i = sizeKeys.size() - 1; i >= 0; i--) {
            SizeKey sizeKey = sizeKeys.get(i);
            if (SizeKey.getWidth(sizeKey) == width && SizeKey.getHeight(sizeKey) == height) {
                return SizeKey.getKey(sizeKey);
            }
        }
        SizeKey sizeKey  = new SizeKey(width, height);
        sizeKeys.add(sizeKey);
        return SizeKey.getKey(sizeKey);
    }

    @Override
    public void clear() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTFboTextureCache", "clear");
        }
        // Framebuffers currently handed out by obtain are not in the map, so only pooled ones are
        // released here; the emptied deques stay in the map.
        Set<Map.Entry<String, ArrayDeque<Framebuffer>>> set = fboMap.entrySet();
        for (Map.Entry<String, ArrayDeque<Framebuffer>> entry : set) {
            ArrayDeque<Framebuffer> texs = entry.getValue();
            if (texs != null && !texs.isEmpty()) {
                Iterator<Framebuffer> it = texs.iterator();
                while (it.hasNext()) {
                    Framebuffer fbo = it.next();
                    fbo.getTexture().release();
                    fbo.detachTexture();
                    fbo.release();
                    it.remove();
                }
            }
        }
        // The map keeps its string keys with empty deques while the SizeKey list is emptied;
        // keyFor later builds an equal string, so those entries still match.
        sizeKeys.clear();
    }

    public static class SizeKey {
        public int width;
        public int height;
        public String key;

        public SizeKey(int width, int height) {
            this.width = width;
            this.height = height;

            // Decimal concatenation with an "x" separator, for example 1280 and 720 give
            // "1280x720".
            this.key = "" + width + "x" + height;
        }

        public static int getWidth(SizeKey sizeKey) {
            return sizeKey.width;
        }

        public static int getHeight(SizeKey sizeKey) {
            return sizeKey.height;
        }

        public static String getKey(SizeKey sizeKey) {
            return sizeKey.key;
        }
    }
}
