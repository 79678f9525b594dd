package sdk.media.library.camera.core.render.effect.init;

import camera.init.TagSource;

/**
 * Init config of the effect engine job; hubTag names the font directory that MTEEInitJob hands to
 * the engine.
 */
public class EffectInitConfig extends TagSource {
    public String hubTag;

    public String getHubTag() {
        return hubTag;
    }

    @Override
    public String getLabel() {
        return "MTEEInitConfig";
    }
}
