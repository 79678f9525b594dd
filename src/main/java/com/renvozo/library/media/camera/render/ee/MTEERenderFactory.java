/*
 * Hub config whose create call builds a new MteeRender with this factory as its config, so each
 * call gives a fresh renderer.
 */
package com.renvozo.library.media.camera.render.ee;

import com.renvozo.library.media.camera.render.core.protocol.MTEERenderProtocolFactory;

import app.render.mtee.MteeRender;
import app.sdk.camera.kit.core.effect.engine.hub.result.HubResultListener;

public class MTEERenderFactory extends MTEERenderProtocolFactory {
    @Override
    public HubResultListener create() {
        return new MteeRender(this);
    }
}
