package com.renvozo.mtlab.MTAiInterface.MTVelneVioModule;

import android.graphics.PointF;

// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTVelneVioPoint {
    public PointF point;
    public float score;
}
