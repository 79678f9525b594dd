package effect.initializer;

import app.media.camera.core.kit.effect.base.hub.HubItem;

/**
 * Each setter returns the builder, so calls can be chained after Initializer.create().
 */
public interface InitializerBuilder extends HubItem {

    InitializerBuilder setPrimaryId(Integer id);

    InitializerBuilder setSecondaryId(Integer id);

    InitializerBuilder setTag(String tag);

}
