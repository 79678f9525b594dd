/*
 * Fixes the hub config's listener type so render factories only need to supply creation.
 */
package com.renvozo.library.media.camera.render.core.protocol;

import app.sdk.camera.kit.core.effect.engine.hub.HubConfig;
import app.sdk.camera.kit.core.effect.engine.hub.result.HubResultListener;

public abstract class MTEERenderProtocolFactory extends HubConfig<HubResultListener> {
}
