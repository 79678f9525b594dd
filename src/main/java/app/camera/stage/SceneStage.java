/*
 * Abstract source metadata whose subclasses act on a given HubController.
 */
package app.camera.stage;

import app.camera.core.HubController;
import app.input.source.SourceMetadata;

public abstract class SceneStage extends SourceMetadata {
    public abstract void handle(final HubController c);
}
