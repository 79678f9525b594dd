/*
 * Creates video editors, with obtainEditor also turning on hardware decoding and encoding.
 */
package media.edit;

import android.content.Context;

import com.renvozo.media.tools.editor.MTMVVideoEditor;
import com.renvozo.media.tools.editor.VideoFilterEdit;
import com.renvozo.media.tools.utils.debug.Logger;

import java.security.InvalidParameterException;

public class VideoEditorFactory {
    /**
     * A null context throws InvalidParameterException rather than returning null.
     */
    public static MTMVVideoEditor newEditor(Context context) {
        if (context != null) {
            Logger.lifecycle("newEditorInstance.");
            return new VideoFilterEdit(context);
        }
        throw new InvalidParameterException("Context must not be null");
    }

    /**
     * Inherits newEditor's null-context exception, then enables the hardware decoder and encoder
     * before returning.
     */
    public static MTMVVideoEditor obtainEditor(Context context) {
        MTMVVideoEditor videoEditor = newEditor(context);
        videoEditor.setEnableHardwareDecoder(true);
        videoEditor.setEnableHardwareEncoder(true);
        Logger.lifecycle("obtainVideoEditor.");
        return videoEditor;
    }
}
