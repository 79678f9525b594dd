/*
 * Engine task posted by StatePlayer once a video is prepared; when executed, it stores the scaled
 * width and height in the processor's textureSize.
 */
package app.camera.video;

import app.runtime.task.Task;

public class TextureSizeAction extends Task
{

    public final int width;
    public final int height;
    public final MockTextureProcessor processor;

    public TextureSizeAction(MockTextureProcessor imp, String name, int width, int height)
    {
        super(name);
        this.processor = imp;
        this.width = width;
        this.height = height;
    }

    @Override
    public void execute()
    {
        processor.textureSize.setSize(width, height);
    }
}
