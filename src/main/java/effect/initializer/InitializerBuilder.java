package effect.initializer;

import app.sdk.camera.kit.core.effect.engine.init.RenderInitializer;

/**
 * Each setter returns the builder, so calls can be chained after Initializer.create().
 */
public interface InitializerBuilder extends RenderInitializer {

    InitializerBuilder setModelLevel(Integer id);

    InitializerBuilder setDeviceType(Integer id);

    InitializerBuilder setModelPath(String tag);

}
