/*
 * A worker task that releases the recognizer's engine manager and nulls the field, so a later
 * SceneDetectTask would build a fresh engine.
 */
package app.camera.scene;

import app.runtime.task.Task;

public class ReleaseTask extends Task {
    public final SceneRecognizer recognizer;

    public ReleaseTask(SceneRecognizer sceneRecognizer, String release) {
        super(release);
        recognizer = sceneRecognizer;
    }

    @Override
    public void execute() {
        // The null check makes a second release, or a release before any detection ran, do
        // nothing.
        if (recognizer.engineManager != null) {
            recognizer.engineManager.release();
            recognizer.engineManager = null;
        }
    }
}
