package com.renvozo.mtlab.MTAiInterface.MTHandModule;

import android.graphics.PointF;
import android.graphics.RectF;

// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTNail {
    public RectF box;
    public float box_score;
    public PointF[] kpt;
}
