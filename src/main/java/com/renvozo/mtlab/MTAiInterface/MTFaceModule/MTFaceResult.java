package com.renvozo.mtlab.MTAiInterface.MTFaceModule;

import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineSize;

// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTFaceResult {
    public MTFace[] faces;
    public MTAiEngineSize size;
    public int orientation = 1;
    public float[] txtrCrdntData;
    public int[] trglListData;
}
