/*
 * Hub protocol that can also write its state to a DumpCallback.
 */
package app.sdk.camera.kit.core.effect.engine.hub;

import app.dump.DumpCallback;

public interface DumpableHubProtocol<MTParameterEditor> extends HubProtocol<MTParameterEditor> {

    void dump(DumpCallback dumpCallback);
}
