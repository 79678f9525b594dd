package com.renvozo.mtlab.MTAiInterface.MTFaceModule;

import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineSize;

// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTFaceResult implements Cloneable {
    public MTFace[] faces;
    public MTAiEngineSize size;
    public int orientation = 1;
    public float[] txtrCrdntData;
    public int[] trglListData;

    /** A shallow copy: the camera hub shares the last frame's faces with the image hub. */
    @Override
    public MTFaceResult clone() throws CloneNotSupportedException {
        return (MTFaceResult) super.clone();
    }
}
