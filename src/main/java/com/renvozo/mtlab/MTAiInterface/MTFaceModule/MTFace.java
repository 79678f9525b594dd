/*
 * Carries one detected face as plain public fields: bounds, landmark points with per-point
 * visibility, neck, head and ear outlines, attribute objects, mask images with their matrices,
 * pose angles with a translation, and 3D face data. It has no methods, so nothing here checks that
 * array lengths agree or that any field was set.
 */
package com.renvozo.mtlab.MTAiInterface.MTFaceModule;

import android.graphics.PointF;
import android.graphics.RectF;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineImage;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.attribute.MTAge;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.attribute.MTGender;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.attribute.MTEmotion;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.attribute.MTEyelid;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.attribute.MTFaceDL3D;

// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTFace {
    public int ID;
    public RectF faceBounds;
    public PointF[] facePoints;
    public float[] visibility;
    public RectF neckBounds;
    public PointF[] neckPoints;
    public PointF[] headPoints;
    public PointF[] leftEarPoints;
    public PointF[] rightEarPoints;
    /**
     * Object fields start out null, so a reader must check each attribute before using it.
     */
    public MTAge age;
    public MTGender gender;
    public MTEmotion emotion;
    public MTEyelid eyelid;
    public MTAiEngineImage lipMask;
    public java.nio.ByteBuffer lipMaskData;
    public int maskWidth;
    public int maskHeight;
    public float[] maskMatrix;
    public MTAiEngineImage parsingMask;
    public float[] parsingMaskMatrix;
    public float pitchAngle;
    public float yawAngle;
    public float rollAngle;
    public float translateX;
    public float translateY;
    public float translateZ;
    public MTFaceDL3D faceDL3D;
}
