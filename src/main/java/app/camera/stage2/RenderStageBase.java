/*
 * Abstract input source bound to an engine adapter type; it only forwards its name.
 */
package app.camera.stage2;

import app.input.source.InputSource;
import render.engine.frame.EngineAdapter;

public abstract class RenderStageBase<Input extends EngineAdapter> extends InputSource<Input> {

    public RenderStageBase(String sourceName) {
        super(sourceName);
    }

}
