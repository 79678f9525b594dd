package com.renvozo.mtlab.MTAiInterface.common;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTAiConstant {
    public static class ImageOrientation {
        /** The orientation value range is 1..8 (EXIF style); 1 is upright. */
        public @interface Params {
        }
    }
}
