/*
 * EngineQueue implementation whose thread callback raises shareReady once the engine reports
 * ready. Its listener and engine lifecycle overrides do nothing or return true, while
 * setShareEnabled and release call the base class's initEngines and prepareEgl directly.
 * applyShare acts only after shareReady is set: it marks the preview producer for recreation,
 * pauses the camera on the main thread and reports event 18.
 */
package g.p.g.p.t.share;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.renvozo.library.media.camera.MTCamera;

import app.detect.callback.EventCallback;
import media.egl.queue.EngineQueue;
import media.egl.queue.EngineQueueImpl;
import media.egl.queue.GlEngineThread;
import app.detect.core.CameraPreviewProducer;

public class ShareControllerImpl extends EngineQueueImpl implements ShareController {

    @NonNull
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written from the engine callback and read in applyShare, possibly on different threads;
     * volatile makes the change visible without locking.
     */
    public volatile boolean shareReady = false;

    public ShareControllerImpl(EngineQueue.BuilderBase builder) {
        super(builder);
        addCallbackThread(new GlEngineThread.Callback() {
            @Override
            public void onReady() {
                shareReady = true;
            }
        });
    }

    @Override
    public synchronized void setReadyFlags(boolean reset, boolean retry) {
        if (reset) {
            setFirstReady(true);
        }
        if (isFirstReady()) {
            resetSession();
        }
    }

    @Override
    @MainThread
    public void addPrepareListener(EngineQueue.PrepareListener listener) {
    }

    @Override
    @MainThread
    public void removePrepareListener(EngineQueue.PrepareListener listener) {
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void initEngines(boolean reset) {
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void destroyEngines() {

    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public boolean prepareEgl() {
        // Returns success without creating any EGL state.
        return true;
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public boolean releaseEgl() {
        return true;
    }

    @Override
    public void setShareEnabled(boolean shareEnabled) {
        // Calls the base implementation, bypassing the empty initEngines override in this class.
        super.initEngines(shareEnabled);
    }

    @Override
    public void release() {
        // Calls the base prepareEgl, not the override that only returns true.
        super.prepareEgl();
    }

    @Override
    public void applyShare(@Nullable final MTCamera mtCamera,
                           CameraPreviewProducer previewProducer,
                           EventCallback eventCallback) {
        // Before the engine is ready this call does nothing at all.
        if (shareReady) {
            // previewProducer must be non-null on this path, while mtCamera and eventCallback may
            // be null.
            previewProducer.markRecreate();
            // onPause is posted to the main looper, so it runs after this method returns.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mtCamera != null) {
                        mtCamera.onPause();
                    }
                }
            });
            if (eventCallback != null) {
                eventCallback.onEvent(18, "Share context error");
            }
        }
    }

}
