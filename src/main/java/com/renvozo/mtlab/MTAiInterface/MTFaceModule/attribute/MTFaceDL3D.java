package com.renvozo.mtlab.MTAiInterface.MTFaceModule.attribute;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTFaceDL3D {
    public float[] meshData;
    public float[] normalData;
    public float[] fEuler;
    public float[] fTranslation;
    public float scale;
    public float[] fProjection;
    public float[] fView;
    public float[] fModel;
    public float[] fMvp;
    public float[] idCoefData;
    public float[] expCoefData;
}
