/*
 * Keeps a reference to one VideoHost, given at construction.
 */
package app.camera.video;

import androidx.annotation.RequiresApi;

@RequiresApi(21)
public class ProcessorHolder
{

    public VideoHost processor;

    public ProcessorHolder(VideoHost processor)
    {
        this.processor = processor;
    }
}
