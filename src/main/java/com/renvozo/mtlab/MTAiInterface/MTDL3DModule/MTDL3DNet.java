package com.renvozo.mtlab.MTAiInterface.MTDL3DModule;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTDL3DNet {
    public float[] fEuler;
    public float[] fGLMVP;
    public float[] fRotation;
    public float[] fTranslation;
    public float[] fProjection;
    public float[] fIndentity;
    public float[] fExpression;
    public float[] fExpressionFlag;
    public float[] fExpressionBlendshape;
}
