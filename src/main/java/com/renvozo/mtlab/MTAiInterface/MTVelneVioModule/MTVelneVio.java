package com.renvozo.mtlab.MTAiInterface.MTVelneVioModule;

import android.graphics.RectF;

// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTVelneVio {
    public RectF box;
    public float box_score;
    public MTVelneVioPoint[] pose;
}
