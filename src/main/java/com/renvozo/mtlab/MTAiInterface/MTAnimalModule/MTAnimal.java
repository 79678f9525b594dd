package com.renvozo.mtlab.MTAiInterface.MTAnimalModule;

import android.graphics.PointF;
import android.graphics.RectF;

// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTAnimal {
    public int ID;
    public int label;
    public float score;
    public RectF animalBounds;
    public PointF[] animalPoints;
}
