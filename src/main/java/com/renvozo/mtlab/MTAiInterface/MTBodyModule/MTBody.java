package com.renvozo.mtlab.MTAiInterface.MTBodyModule;

import android.graphics.PointF;
import android.graphics.RectF;

// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTBody {
    public PointF[] bodyPoints;
    public float[] bodyScores;
    public RectF boundRect;
    public float boundScore;
}
