package com.renvozo.mtlab.MTAiInterface.MTHandModule;

import android.graphics.PointF;
import android.graphics.RectF;

// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTHand {
    public RectF handBounds;
    public PointF[] handPosePoints;
    public PointF handPoint;
    public int gesture;
    public float score;
}
