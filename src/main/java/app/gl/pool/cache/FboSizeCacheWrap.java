/*
 * Filters framebuffers on their way back into another FboCache. On recycle, only framebuffers
 * whose size was registered with addSize reach the delegate; any other is released together with
 * its texture. obtain and clear pass straight through, so the size set decides only what gets
 * kept.
 */
package app.gl.pool.cache;

import androidx.annotation.NonNull;

import camera.params.CameraSize;
import app.camera.util2.CameraLog;
import g.p.g.p.t.buffer.state.Framebuffer;

import java.util.HashSet;

public class FboSizeCacheWrap implements FboCache {
    public FboCache delegateCache;
    public final HashSet<CameraSize> sizeSet = new HashSet<>();
    /**
     * A single mutable probe is reused by every recycle call instead of allocating a size object
     * each time.
     */
    public final CameraSize sizeProbe = new CameraSize();

    public FboSizeCacheWrap(@NonNull FboCache mCache) {
        this.delegateCache = mCache;
    }

    @Override
    public void recycle(Framebuffer fbo) {
        if (fbo == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTFboSizeCacheWrap", "recycle fbo is null!");
            }
            return;
        }
        // The probe is filled from the fbo's size and then matched against the sizes added with
        // addSize.
        sizeProbe.width = fbo.getWidth();
        sizeProbe.height = fbo.getHeight();

        if (!sizeSet.contains(sizeProbe)) {
            // 不命中缓存，释放
            fbo.getTexture().release();
            fbo.detachTexture();
            fbo.release();
            return;
        }
        delegateCache.recycle(fbo);
    }

    @Override
    public Framebuffer obtain(int width, int height) {
        return delegateCache.obtain(width, height);
    }

    public void addSize(int width, int height) {
        sizeSet.add(new CameraSize(width, height));
    }

    @Override
    public void clear() {
        delegateCache.clear();
    }

    /**
     * With no sizes left, every later recycle releases its framebuffer instead of caching it.
     */
    public void clearSizes() {
        sizeSet.clear();
    }

    public boolean containsSize(int width, int height) {
        return sizeSet.contains(new CameraSize(width, height));
    }

}
