// Stand-in for the native effect engine's colour-correction helper (its native library is not
// available here). It applies no correction: the input texture is handed back unchanged.
package com.renvozo.mtee.utils;

import com.renvozo.mtee.data.MTEEFaceData;

import java.nio.ByteBuffer;

public class ColorThief {

    public ColorThief(boolean useGpu) {
    }

    public int drawColorThiefFaceOpt(ByteBuffer previewFrame, int previewWidth, int previewHeight,
            int previewRowStride, ByteBuffer mainFrame, int mainWidth, int mainHeight,
            int mainRowStride, MTEEFaceData previewFace, int previewHair, MTEEFaceData mainFace,
            int mainHair, boolean useFace, boolean useHair, boolean flag, int texture,
            int colorFormat, int width, int height, int samplerMethod, int ohd) {
        return texture;
    }
}
