/*
 * Wires the video input from a MockVideoFactory: a texture processor on the factory engine's
 * provider, a VideoSourceManager driving that processor, and a TextureBinder over the manager. The
 * manager and processor are registered as graph nodes, and the binder is published as the
 * VideoMockMarker service.
 */
package app.camera.video;

import androidx.annotation.RequiresApi;

import app.camera.config.SettingsHolder;
import app.camera.lib.media.render.engine.listener.provider.EngineProvider;

@RequiresApi(21)
public class MockInputModule extends SettingsHolder
{
    public final MockTextureProcessor processor;
    public final TextureBinder adapter;
    public final VideoSourceManager binder;

    public MockInputModule(MockVideoFactory factory)
    {
        processor = new MockTextureProcessor((EngineProvider) factory.getRenderEngine().getEngineProvider());
        binder = new VideoSourceManager(processor);
        adapter = new TextureBinder(binder);
        factory.getNodeRegistry().register(binder);
        factory.getNodeRegistry().register(processor);
        factory.getServices().put(VideoMockMarker.class, adapter);
    }
}
