package com.renvozo.mtlab.MTAiInterface.MTFaceModule.attribute;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTEyelid {
    public Side left = new Side();
    public Side right = new Side();

    public static class Side {
        public float top;
    }
}
