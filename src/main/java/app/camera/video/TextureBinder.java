/*
 * Implements VideoMockMarker; MockInputModule publishes an instance as that service.
 */
package app.camera.video;

import androidx.annotation.RequiresApi;

@RequiresApi(21)
public class TextureBinder implements VideoMockMarker
{

    public TextureBinder(VideoSourceManager manager)
    {
    }

}
