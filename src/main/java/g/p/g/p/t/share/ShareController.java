/*
 * Extends EngineQueue with calls to enable sharing, release, and react to a share failure on a
 * camera and preview producer. The nested builder reuses the EngineQueue builder settings and
 * creates ShareControllerImpl.
 */
package g.p.g.p.t.share;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;

import app.detect.callback.EventCallback;
import media.egl.queue.EngineQueue;
import app.detect.core.CameraPreviewProducer;

public interface ShareController extends EngineQueue {

    void setShareEnabled(boolean enabled);

    void release();

    void applyShare(@Nullable MTCamera mtCamera,
                    CameraPreviewProducer previewProducer,
                    EventCallback eventCallback);

    class ShareControllerBuilder extends EngineQueue.BuilderBase<ShareControllerBuilder> {

        public ShareController build() {
            // Every build returns a new ShareControllerImpl from this builder.
            return new ShareControllerImpl(this);
        }
    }
}
