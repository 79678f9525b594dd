package effect.initializer;

import app.sdk.camera.kit.core.effect.engine.init.RenderInitializer;

/**
 * Each setter returns the builder, so calls can be chained after Initializer.create().
 */
public interface InitializerBuilder extends RenderInitializer {

    InitializerBuilder setPrimaryId(Integer id);

    InitializerBuilder setSecondaryId(Integer id);

    InitializerBuilder setTag(String tag);

}
