/*
 * Abstract RenderStage that only forwards its task listener to the RenderStage constructor.
 */
package render.engine.frame;

import render.engine.RenderStage;
import render.engine.listener.TaskListener;

public abstract class EngineAdapter extends RenderStage {
    public EngineAdapter(TaskListener engineControl) {
        super(engineControl);
    }

}
