package com.renvozo.mtlab.MTAiInterface.MTShoulderModule;

import android.graphics.PointF;
import android.graphics.RectF;

// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTShoulder {
    public RectF shoulderBox;
    public float boxScore;
    public PointF[] shoulderPoints;
    public float[] pointScores;
}
