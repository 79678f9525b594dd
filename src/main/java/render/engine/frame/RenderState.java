/*
 * Holds render-enabled and orientation in volatile fields so any thread can set them, and applyTo
 * copies both onto a renderer.
 */
package render.engine.frame;

public class RenderState {
    public volatile int orientation;
    public volatile boolean renderEnabled;

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void applyTo(FrameRenderer<?> engine) {
        // Render-enabled is set first; on CameraRenderer the orientation change is posted as a
        // task rather than applied immediately.
        engine.setRenderEnabled(this.renderEnabled);
        engine.setActivityOrientation(this.orientation);
    }

    public void setRenderEnabled(boolean renderEnabled) {
        this.renderEnabled = renderEnabled;
    }
}
