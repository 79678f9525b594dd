/*
 * Forwards every ShareController call to a wrapped controller, while EngineQueueDelegate receives
 * the same object for the EngineQueue side.
 */
package g.p.g.p.t.share;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;

import app.detect.callback.EventCallback;
import media.egl.queue.EngineQueueDelegate;
import app.detect.core.CameraPreviewProducer;

public class ShareControllerWrapper extends EngineQueueDelegate implements ShareController {

    /**
     * Kept in a typed field so getDelegate can return ShareController rather than the base
     * delegate type.
     */
    public final ShareController delegate;

    public ShareControllerWrapper(ShareController delegate) {
        super(delegate);
        this.delegate = delegate;
    }

    @Override
    public void setShareEnabled(boolean enabled) {
        // Each ShareController method passes its arguments unchanged to this delegate.
        getDelegate().setShareEnabled(enabled);
    }

    @Override
    public void release() {
        getDelegate().release();
    }

    @Override
    public void applyShare(@Nullable MTCamera mtCamera, CameraPreviewProducer previewProducer, EventCallback eventCallback) {
        getDelegate().applyShare(mtCamera,previewProducer,eventCallback);
    }

    @Override
    public ShareController getDelegate() {
        return delegate;
    }


}
